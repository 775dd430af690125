/*
 * Serializable invoice record carrying a company name and an int identifier through plain getters
 * and setters; the identifier reads 0 when never set.
 */
package com.fenlatia.lib_base.net.model;

import java.io.Serializable;

/**
 * 发票实体
 */
public class InvoiceModel implements Serializable {

    private static final long serialVersionUID = 582245385489089920L;

    private String companyName;

    private int invoiceId;
    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }
}
