/*
 * Holds two lists of RenovationMoneyBean, deducted charges and refundable deposits, and is
 * Serializable so it can be written as one object.
 */
package com.elnolio.commonapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing this bean also writes every list element, so RenovationMoneyBean must be
 * serializable or the write fails.
 */
public class FeeDataBean implements Serializable {
    private ArrayList<RenovationMoneyBean> deducted_charges;
    private ArrayList<RenovationMoneyBean> refundable_deposit;

    public ArrayList<RenovationMoneyBean> getDeducted_charges() {
        return deducted_charges;
    }

    public void setDeducted_charges(ArrayList<RenovationMoneyBean> deducted_charges) {
        this.deducted_charges = deducted_charges;
    }

    public ArrayList<RenovationMoneyBean> getRefundable_deposit() {
        return refundable_deposit;
    }

    public void setRefundable_deposit(ArrayList<RenovationMoneyBean> refundable_deposit) {
        this.refundable_deposit = refundable_deposit;
    }
}
