package com.elnolio.commonapp.widget.sidebar;

import com.elnolio.commonapp.bean.CommunityBean;

import java.util.Comparator;

/**
 * Orders communities by sortLetters: A to Z, then "#".
 */
public class PinyinComparator2 implements Comparator<CommunityBean> {

    @Override
    public int compare(CommunityBean o1, CommunityBean o2) {
        return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }
}
