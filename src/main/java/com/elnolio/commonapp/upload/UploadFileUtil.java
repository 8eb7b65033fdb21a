/*
 * Uploads a file on pool threads and reports the result as EventBean posts on EventBus. uploadFile
 * sends file metadata, hash and block numbers as query parameters built by getRequestUrls. It
 * queues itself again for the next block while the server lists unfinished parts. uploadFile2
 * posts to the bare URL and reports the raw data field. Both compute the block count from file
 * length, and both turn any exception into an "upload_file_fail" event carrying the bean's request
 * id.
 */
package com.elnolio.commonapp.upload;

import android.util.Log;

import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.http.MyHttpUtils;
import com.elnolio.commonapp.utils.ThreadPoolManager;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class UploadFileUtil {
	/**
	 * One mapper shared by all pool threads, reading each JSON response into a plain map.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();
	private final static boolean closed = false;

	/**
	 * 拼接访问的URL数组字符串
	 */
	public static String getRequestUrls(String... domainUrls) {
		StringBuilder urlBuilder = new StringBuilder();
		for (int i = 0; i < domainUrls.length; i++) {
			if (i == 0) {// 第一个直接拼接，不要进行判断
				urlBuilder.append(domainUrls[i]);
			} else {
				if (i % 2 == 1) {
					urlBuilder.append("&" + domainUrls[i] + "=");
				} else {
					urlBuilder.append(URLEncoder.encode(domainUrls[i]));
				}
			}
		}
		return urlBuilder.toString();
	}

	/**
	 * 上传文件
	 *
	 * @param uploadfile 要上传的文件信息
	 */
	public static void uploadFile(final UploadFileBean uploadfile) {
		Log.e("", "dbg--uploadfile-" + uploadfile.getFile().exists());
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// The block count is the ceiling of file length over CLOUD_API_LOGON_SIZE. With
				// block size S, a file of exactly 2S gives 2 blocks, 2S plus one byte gives 3, and
				// an empty file gives 1.
				try {
					// 计算上传文件的的数量
					if (uploadfile.getFile().length() <= BlockStreamBody.CLOUD_API_LOGON_SIZE) {
						uploadfile.setFile_block_count(1);// 文件不超过分块大小，只需上传一次
					} else if ((int) uploadfile.getFile().length() % BlockStreamBody.CLOUD_API_LOGON_SIZE == 0) { // 文件大小能被分块大小整除的情况
						uploadfile.setFile_block_count((int) (uploadfile.getFile().length() / BlockStreamBody.CLOUD_API_LOGON_SIZE));// 文件总共的份数
					} else { // 不能整除时，余下的部分也要多增加一次上传
						uploadfile.setFile_block_count((int) (uploadfile.getFile().length() / BlockStreamBody.CLOUD_API_LOGON_SIZE) + 1);// 文件总共的份数
					}
					// Rebuilt for every block, so the whole file is hashed again each time. The
					// argument order matters because getRequestUrls pairs its arguments by
					// position.
					String domainUrl = getRequestUrls(uploadfile.getDomainUrl(), "file_hash",
							MD5FileUtil.getMD5(uploadfile.getFile()), "file_name", uploadfile.getFile().getName(),
							"file_size", String.valueOf(uploadfile.getFile().length()), "file_upload_user",
							uploadfile.getFile_upload_user(), "file_block_sn",
							String.valueOf(uploadfile.getFile_block_sn()), "file_block_count",
							String.valueOf(uploadfile.getFile_block_count()), "request_id", uploadfile.getRequest_id());
					// Sends block file_block_sn. A response that is not JSON with a "code" field
					// throws, and the catch reports the failure.
					String response = MyHttpUtils.postFile(domainUrl, uploadfile.getFile(),
							uploadfile.getFile_block_sn());
					HashMap<String, Object> result = (HashMap<String, Object>) objectMapper.readValue(response, Map.class);
					if (result.get("code").toString().equals("0")) {
						HashMap<String, Object> transmit_info_result = (HashMap<String, Object>) result.get("data");
						if (transmit_info_result != null) {
							ArrayList<String> transmit_unfinish_list = (ArrayList<String>) transmit_info_result
									.get("upload_unfinish");
							if (transmit_unfinish_list != null) {// 有残余文件未能传输完毕
								// A non-empty upload_unfinish list advances the block number on
								// the same bean and queues a new task for it. The chain stops when
								// the list is empty or absent.
								if (transmit_unfinish_list.size() > 0) {// 残余文件不为空的情况下进行继续第下份的上传
									uploadfile.setFile_block_sn(uploadfile.getFile_block_sn() + 1);
									uploadFile(uploadfile);
								}
							}
							// Success is reported whenever data carries a url, with the request id
							// taken from the response rather than from the bean.
							if (transmit_info_result.get("url") != null) {
								EventBus.getDefault().post(new EventBean("upload_file_success",
										transmit_info_result.get("url").toString(), result.get("request_id").toString()));
							}
						}
					} else {
						// For a non-zero code, the request id comes from the response. If that key
						// is missing, the lookup throws and the catch posts the failure with the
						// bean's id instead.
						EventBus.getDefault().post(new EventBean("upload_file_fail", result.get("request_id").toString()));
					}
				} catch (Exception e) {
					EventBus.getDefault().post(new EventBean("upload_file_fail", uploadfile.getRequest_id()));
					e.printStackTrace();
				}
			}
		};
		// Returns immediately; the work runs on the shared pool.
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * 上传文件，不附带文件信息参数
	 *
	 * @param uploadfile 要上传的文件信息
	 */
	public static void uploadFile2(final UploadFileBean uploadfile) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// 计算上传文件的的数量
					if (uploadfile.getFile().length() <= BlockStreamBody.CLOUD_API_LOGON_SIZE) {
						uploadfile.setFile_block_count(1);// 文件不超过分块大小，只需上传一次
					} else if ((int) uploadfile.getFile().length() % BlockStreamBody.CLOUD_API_LOGON_SIZE == 0) { // 文件大小能被分块大小整除的情况
						uploadfile.setFile_block_count((int) (uploadfile.getFile().length() / BlockStreamBody.CLOUD_API_LOGON_SIZE));// 文件总共的份数
					} else { // 不能整除时，余下的部分也要多增加一次上传
						uploadfile.setFile_block_count((int) (uploadfile.getFile().length() / BlockStreamBody.CLOUD_API_LOGON_SIZE) + 1);// 文件总共的份数
					}
					// Posts to the stored URL as is, with no metadata query parameters.
					String response = MyHttpUtils.postFile(uploadfile.getDomainUrl(), uploadfile.getFile(),
							uploadfile.getFile_block_sn());
					HashMap<String, Object> result = (HashMap<String, Object>) objectMapper.readValue(response, Map.class);
					if (result.get("code").toString().equals("0")) {
						// Success posts the server's data field as text under "upload_success",
						// with the bean's request id rather than one from the response.
						EventBus.getDefault().post(new EventBean("upload_success", result.get("data").toString(), uploadfile.getRequest_id()));
					} else {
						EventBus.getDefault().post(new EventBean("upload_file_fail", result.get("request_id").toString()));
					}
				} catch (Exception e) {
					EventBus.getDefault().post(new EventBean("upload_file_fail", uploadfile.getRequest_id()));
					e.printStackTrace();
				}
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}
}
