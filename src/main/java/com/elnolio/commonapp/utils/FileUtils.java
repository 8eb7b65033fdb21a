/*
 * File helpers rooted at Constant.SDPATH, plus a few formatting and validation helpers. Paths
 * under it are built by plain string concatenation with no separator inserted. write2SDFromInput
 * creates its target directory through createSDDir before copying. getFiles and getGuideFiles list
 * a directory into SplashImg entries and sort them with FileComparator or GuideComparator.
 * Failures are mostly printed or ignored rather than thrown; createSDFile propagates IOException.
 */
package com.elnolio.commonapp.utils;

import com.elnolio.commonapp.bean.SplashImg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FileUtils {


    public FileUtils() {

    }

    /**
     * 在SD卡上创建文件
     *
     * @throws IOException
     */
    public File createSDFile(String fileName) throws IOException {
        // createNewFile's result is ignored, so an existing file is returned as is; only I/O
        // errors propagate.
        File file = new File(Constant.SDPATH + fileName);
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     *
     * @param dirName
     */
    public File createSDDir(String dirName) {
        // mkdir creates only the last level and its result is ignored, so the returned directory
        // may not exist when a parent is missing.
        File dir = new File(Constant.SDPATH + dirName);
        dir.mkdir();
        return dir;
    }

    /**
     * 判断SD卡上的文件夹是否存在
     */
    public boolean isFileExist(String fileName) {
        File file = new File(Constant.SDPATH + fileName);
        return file.exists();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File write2SDFromInput(String path, String fileName,
                                  InputStream input) {
        // The stream is copied in 1 KB chunks. The caller keeps ownership of input, which is not
        // closed here. On a copy error null is returned.
        File file = null;
        OutputStream output = null;
        try {
            // The target sits inside path under Constant.SDPATH, which is created first.
            file = new File(createSDDir(path).toString(), fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            int temp;
            while ((temp = input.read(buffer)) != -1) {

                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 删除文件夹里指定文件
     */
    public void DelFile(String filePath) {
        File file = new File(Constant.SDPATH + filePath);
        if (file.exists())
            file.delete();
    }

    /**
     * Uses filePath as given, without the Constant.SDPATH prefix; a failed delete is not reported.
     */
    public static void DelGameFile(String filePath) {
        File file = new File(filePath);
        if (file.exists())
            file.delete();
    }

    /**
     * 替换文件内容
     *
     * @param path
     * @param oldstr
     * @param newstr
     */
    public static void replaceContentToFile(String path, String oldstr,
                                            String newstr) {

        // The whole file is read into memory before FileOutputStream opens it, because opening
        // truncates it. Only lines exactly equal to oldstr are replaced, and the replacement is
        // Constant.SDPATH + newstr. Every line, the last included, ends in \r\n, and both reading
        // and writing use the platform default charset.
        try {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr);
            StringBuilder sb = new StringBuilder();
            String c = Constant.SDPATH + newstr, temp;
            while ((temp = br.readLine()) != null) {
                if (temp.equals(oldstr)) {
                    temp = c;
                }
                sb.append(temp);
                sb.append("\r\n");
            }
            br.close();
            fr.close();
            FileOutputStream fos = new FileOutputStream(path);

            fos.write(sb.toString().getBytes());// 替换完文件中的内容之后，需要重新写入文件
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The values for keys sd, hd and shd each become a single-element list under one of three
     * labels. A missing key puts a null element in its list.
     */
    public static HashMap<String, ArrayList<String>> getBLWSUrl(HashMap<String, String> p) {
        ArrayList<String> sd = new ArrayList<>();
        sd.add(p.get("sd"));
        ArrayList<String> hd = new ArrayList<>();
        hd.add(p.get("hd"));
        ArrayList<String> shd = new ArrayList<>();
        shd.add(p.get("shd"));
        HashMap<String, ArrayList<String>> blws = new HashMap<>();
        blws.put("标清", sd);
        blws.put("高清", hd);
        blws.put("超清", shd);
        return blws;
    }

    /**
     * True when str holds at least one character from the class, which mixes ASCII and full-width
     * punctuation. Others pass, so "a@b_c" gives false.
     */
    public static boolean stringFilter(String str) throws PatternSyntaxException {
        // 检查是否包含特殊字符
        String regEx = "[`~!#$%^&*+=|{}';',\\[\\].<>/?~！#￥%……&*——+|{}【】‘；”“’。，、？\\\\]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static String formatDateDT(long time) { //时间戳格式转换
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }

    public static String formatDate(long time) { //时间戳格式转换
        Date d = new Date(time);
        // The pattern ends with a space, so the result does too.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd ");
        return sf.format(d);
    }

    /**
     * Doubles the score and keeps one decimal with DecimalFormat's default half-even rounding. The
     * integer digit is optional, so "0.2" gives ".4" and "3.6" gives "7.2".
     */
    public static String getStars(String score) {
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        double d = Double.parseDouble(score);
        return decimalFormat.format(d * 2);
    }

    /**
     * Returns null when the path is missing, not a directory or empty. Otherwise every entry,
     * subdirectories included, is recorded with its path and modification time.
     */
    public static ArrayList<SplashImg> getFiles(String path) {
        ArrayList<SplashImg> files = null;
        File file = new File(Constant.SDPATH + path);
        File[] tempList = file.listFiles();

        if (tempList == null || tempList.length <= 0) {
            return null;
        }
        files = new ArrayList<>();
        SplashImg item;
        for (int i = 0; i < tempList.length; i++) {
            file = tempList[i];
            item = new SplashImg();
            item.path = file.getPath();
            item.lastModified = file.lastModified();
            files.add(item);
        }
        Collections.sort(files, new FileComparator());
        return files;
    }

    /**
     * Same listing as getFiles, but each entry also records its name and the order comes from
     * GuideComparator.
     */
    public static ArrayList<SplashImg> getGuideFiles(String path)  {
        ArrayList<SplashImg> files;
        File file = new File(Constant.SDPATH + path);
        File[] tempList = file.listFiles();

        if (tempList == null || tempList.length <= 0) {
            return null;
        }
        files = new ArrayList<SplashImg>();
        SplashImg item;
        for (int i = 0; i < tempList.length; i++) {
            file = tempList[i];
            item = new SplashImg();
            item.name = file.getName();
            item.path = file.getPath();
            item.lastModified = file.lastModified();
            files.add(item);
        }
        Collections.sort(files, new GuideComparator());
        return files;
    }
}
