package com.mm.switchphone.modules.my.model;

/**
 * An app that the vendor API recommends: its title, logo address and whether the user ticked it.
 */
public class ADApp {

    public static class Data {
        private String title;
        private String softlogo;
        private boolean checked;

        public String getTitle() { return title; }
        public String getSoftlogo() { return softlogo; }
        public boolean isChecked() { return checked; }
        public void setChecked(boolean checked) { this.checked = checked; }
    }
}
