/*
 * Groups up to four lists of PictureBean. Each list can be set through a numbered setter, which
 * lets a caller pick the slot at run time, or through its own setter and getter. Each getter
 * returns the stored list itself.
 */
package com.elnolio.commonapp.bean;

import java.util.ArrayList;

public class DecorationDataBean {
    /**
     * A slot that was never set stays null, so readers must check for null before iterating.
     */
    ArrayList<PictureBean> decoration_data_1;
    ArrayList<PictureBean> decoration_data_2;
    ArrayList<PictureBean> decoration_data_3;
    ArrayList<PictureBean> decoration_data_4;

    /**
     * Stores the list in slot 1 to 4 by number. Any other index, such as 0 or 5, passes every
     * branch and changes nothing, with no error. The list reference is stored, not copied, so
     * later edits by the caller show through the getters.
     */
    public void setDecoration_data(int index, ArrayList<PictureBean> decoration_data) {
        if (index == 1) {
            this.decoration_data_1 = decoration_data;
        } else if (index == 2) {
            this.decoration_data_2 = decoration_data;
        } else if (index == 3) {
            this.decoration_data_3 = decoration_data;
        } else if (index == 4) {
            this.decoration_data_4 = decoration_data;
        }
    }

    public ArrayList<PictureBean> getDecoration_data_1() {
        return decoration_data_1;
    }

    public void setDecoration_data_1(ArrayList<PictureBean> decoration_data_1) {
        this.decoration_data_1 = decoration_data_1;
    }

    public ArrayList<PictureBean> getDecoration_data_2() {
        return decoration_data_2;
    }

    public void setDecoration_data_2(ArrayList<PictureBean> decoration_data_2) {
        this.decoration_data_2 = decoration_data_2;
    }

    public ArrayList<PictureBean> getDecoration_data_3() {
        return decoration_data_3;
    }

    public void setDecoration_data_3(ArrayList<PictureBean> decoration_data_3) {
        this.decoration_data_3 = decoration_data_3;
    }

    public ArrayList<PictureBean> getDecoration_data_4() {
        return decoration_data_4;
    }

    public void setDecoration_data_4(ArrayList<PictureBean> decoration_data_4) {
        this.decoration_data_4 = decoration_data_4;
    }
}
