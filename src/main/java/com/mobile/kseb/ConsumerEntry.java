/*
 * Holds one saved consumer for the list: its number, its nickname and a selection flag that starts
 * false and is flipped by taps on the list.
 */
package com.mobile.kseb;

public final class ConsumerEntry {

    public String consumerNum;

    public String nickName;

    public boolean selected;

    public ConsumerEntry(String consumerNum, String nickName) {
        this.consumerNum = consumerNum;
        this.nickName = nickName;
        this.selected = false;
    }

    @Override
    public String toString() {
        return "ConsumerList{" +
                "consumerNum='" + consumerNum + '\'' +
                ", nickName='" + nickName + '\'' +
                ", selected=" + selected +
                '}';
    }
}
