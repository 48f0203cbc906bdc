/*
 * Describes one task state: an id, a display name, the actions available in that state, and two
 * int flags. The flags tell the screen whether to show a cancel or contact button and a rating
 * option.
 */
package com.dorvozo.freight.driver.bean;

import com.elrotro.freight.widget.TaskAction;

import java.util.List;

public class Task_state {
    private String state_id;
    private String state_name;
    /**
     * The setter stores the list it is given and the getter returns that same list, so changes
     * made through either reference show on this object.
     */
    private List<TaskAction> actions;
    private int show_cancel; //1 运单阶段显示联系货主按钮，2位合同阶段显示取消合同


    public int getShow_score() {
        return show_score;
    }

    public void setShow_score(int show_score) {
        this.show_score = show_score;
    }


    /**
     * An int rather than a boolean, so any value other than 1 leaves scoring hidden.
     */
    private int show_score;//1,已结算，则显示评分。

    public int getShow_cancel() {
        return show_cancel;
    }

    public void setShow_cancel(int show_cancel) {
        this.show_cancel = show_cancel;
    }

    public String getState_id() {
        return state_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public List<TaskAction> getActions() {
        return actions;
    }

    public void setActions(List<TaskAction> actions) {
        this.actions = actions;
    }

}
