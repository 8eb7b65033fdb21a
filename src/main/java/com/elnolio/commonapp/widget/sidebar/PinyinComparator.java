package com.elnolio.commonapp.widget.sidebar;

import com.elnolio.commonapp.bean.CityBean;

import java.util.Comparator;

/**
 * Orders cities by sortLetters: A to Z, then "#" (names that do not start with a letter).
 */
public class PinyinComparator implements Comparator<CityBean> {

    @Override
    public int compare(CityBean o1, CityBean o2) {
        return compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }

    /** A-Z in order; anything else ("#", "@", none) after Z. */
    static int compareLetters(String a, String b) {
        boolean letterA = a != null && a.matches("[A-Z].*");
        boolean letterB = b != null && b.matches("[A-Z].*");
        if (letterA && letterB) {
            return a.compareTo(b);
        }
        return letterA == letterB ? 0 : letterA ? -1 : 1;
    }
}
