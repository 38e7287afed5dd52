/*
 * Stand-in for the boom-menu library's TextOutsideCircleButton (the library is not served): its
 * Builder holds the text, image and listener of one menu button of BoomMenuButton.
 */
package com.nightonke.boommenu.BoomButtons;

public class TextOutsideCircleButton {
    public static class Builder {
        public int imageRes;
        public String text;
        public OnBMClickListener listener;

        public Builder normalImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public Builder normalText(String text) {
            this.text = text;
            return this;
        }

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
