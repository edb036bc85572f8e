/*
 * Holds a button's address, data payload and label as three independent strings with plain
 * accessors and no validation. It implements Serializable so it can be written as part of a
 * serialized object graph.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;

public class DialogButton implements Serializable {

    private String Url;
    private String Data;
    private String Text;

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getData() {
        return Data;
    }

    public void setData(String Data) {
        this.Data = Data;
    }

    public String getText() {
        return Text;
    }

    public void setText(String Text) {
        this.Text = Text;
    }

}
