/*
 * Pairs a text value and an int icon for one list entry; the constructor sets only those two, so
 * frontIcon stays null until setFrontIcon is called.
 */
package com.renrevia.statussaverpro.upload;

public class Game {


    String price;
    int icon;
    String frontIcon;

    public Game(String nm, int img) {
        price = nm;
        icon = img;
    }


    public String getFrontIcon() {
        return frontIcon;
    }

    public int getIcon() {
        return icon;
    }

    public String getPrice() {
        return price;
    }


    public void setFrontIcon(String frontIcon) {
        this.frontIcon = frontIcon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }


    public void setPrice(String price) {
        this.price = price;
    }
}
