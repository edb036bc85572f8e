/*
 * Holds a server message with a title, text and a list of nested buttons, where each button
 * carries a URL, a data value and a caption, as the sample above shows.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;
import java.util.List;

public class ServiceMessage implements Serializable{

    /**
     * Text : Lütfen ödeme adımını tamamlayınız!
     * Title : Yetkisiz Erişim!
     * Buttons : [{"Url":null,"Data":"PayNow","Text":"Şimdi Öde"},{"Url":null,"Data":"Cancel","Text":"İptal"}]
     */

    private String Text;
    private String Title;
    /**
     * Stays null until setButtons is called; the list passed in is stored by reference, so later
     * changes to it show through getButtons.
     */
    private List<ButtonsEntity> Buttons;

    public String getText() {
        return Text;
    }

    public void setText(String Text) {
        this.Text = Text;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public List<ButtonsEntity> getButtons() {
        return Buttons;
    }

    public void setButtons(List<ButtonsEntity> Buttons) {
        this.Buttons = Buttons;
    }

    public static class ButtonsEntity implements Serializable{
        /**
         * Url : null
         * Data : PayNow
         * Text : Şimdi Öde
         */

        private String Url;
        private String Data;
        private String Text;



        /**
         * Returns Object although the field is a String, so callers must cast the value and, as
         * the sample shows, expect null.
         */
        public Object getUrl() {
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
}
