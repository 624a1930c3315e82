package com.mm.switchphone.modules.my.model;

/**
 * One FAQ entry: the question, its answer and whether the answer is folded away.
 */
public class Question {
    private String title;
    private String content;
    private boolean collapse;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
