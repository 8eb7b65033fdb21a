/*
 * One fee line with all fields as strings; Serializable, so a list of them can go into an Intent
 * or Bundle.
 */
package com.elnolio.commonapp.bean;

import java.io.Serializable;

/**
 * A fee line of a renovation: money_ex is the amount as text.
 */
public class RenovationMoneyBean implements Serializable {
    private String name;
    /**
     * Text, so it must be parsed before any sum: "12.50" has to become a number first.
     */
    private String money_ex;
    private String reason;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney_ex() {
        return money_ex;
    }

    public void setMoney_ex(String money_ex) {
        this.money_ex = money_ex;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
