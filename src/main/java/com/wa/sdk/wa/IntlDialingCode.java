/*
 * Holds one dialing-code entry: a display name, a two-letter ISO code and a dial code. Name and
 * dial code have setters, but iso2 is set only by the constructor. toString prints all three
 * fields under the label WAIntlDialingCodeBean.
 */
package com.wa.sdk.wa;

/**
 * 国际电话区号实体类。
 *
 */
public class IntlDialingCode {
    private String name; // 名称
    private String iso2;   // 标识
    private String dialCode; // 国家区号

    public IntlDialingCode(String name, String iso2, String dialCode) {
        this.name = name;
        this.iso2 = iso2;
        this.dialCode = dialCode;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "WAIntlDialingCodeBean{" +
                "name='" + name + '\'' +
                ", iso2='" + iso2 + '\'' +
                ", dialCode='" + dialCode + '\'' +
                '}';
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public String getIso2() {
        return iso2;
    }
}
