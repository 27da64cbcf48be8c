/*
 * Mutable holder for a rail line's code, name and colour. WmataRailLinesCallback fills all three,
 * taking the colour from its table keyed by line code.
 */
package com.elsarel.transitapis.model;

/**
 * A rail line. The color is a hex code without the leading '#'.
 */
public final class TrainLine {

    private String code;
    private String name;
    /**
     * Null until set.
     */
    private String color;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "TrainLine{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", color='" + color + '\'' +
                '}';
    }
}
