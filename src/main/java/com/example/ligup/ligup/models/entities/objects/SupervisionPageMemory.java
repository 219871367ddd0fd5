/*
 * Holds one page of questions with a title, an id, a finish value and a target page id to jump to.
 * Two similar fields differ: _prev is a string read by get_prev, while is_prev is a boolean that
 * is false until setIs_prev changes it.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class SupervisionPageMemory {
    private List<QuestionMemory> questions;
    private String id;
    private String _prev;
    private boolean is_prev;
    private String title;
    private String finish;
    private String jump_to_page_id;

    public List<QuestionMemory> getQuestions() {
        return questions;
    }

    public String getId() {
        return id;
    }

    public String get_prev() {
        return _prev;
    }

    public void setIs_prev(boolean is_prev) {
        this.is_prev = is_prev;
    }

    public String getTitle() {
        return title;
    }

    public String getFinish() {
        return finish;
    }

    public String getJump_to_page_id() {
        return jump_to_page_id;
    }

    /**
     * Read side of setIs_prev, the only setter in this class.
     */
    public boolean is_prev() {
        return is_prev;
    }
}
