/*
 * Holds one screen button as a Serializable bean with an ID, caption text, a codec number, a
 * button type and an index, each reached by a plain getter and setter.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;

//{"ID": "CMND_P14", "CodecType": 11, "Text": "İzle", "Index": null, "ButtonType": 1}
public class ScreenButton implements Serializable {
    private String ID;
    private int CodecType;
    private String Text;
    /**
     * Typed as Object rather than int because the sample payload above carries null here; callers
     * must check for null and for the runtime type.
     */
    private Object Index;
    private int ButtonType;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getCodecType() {
        return CodecType;
    }

    public void setCodecType(int CodecType) {
        this.CodecType = CodecType;
    }

    public String getText() {
        return Text;
    }

    public void setText(String Text) {
        this.Text = Text;
    }

    public Object getIndex() {
        return Index;
    }

    public void setIndex(Object Index) {
        this.Index = Index;
    }

    public int getButtonType() {
        return ButtonType;
    }

    public void setButtonType(int ButtonType) {
        this.ButtonType = ButtonType;
    }
}
