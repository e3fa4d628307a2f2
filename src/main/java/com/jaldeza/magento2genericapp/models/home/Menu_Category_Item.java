/*
 * Plain model of a drawer row, filled through setters instead of Gson. A row can nest further rows
 * in its child list and hold the raw Second_children from the menu answer.
 */
package com.jaldeza.magento2genericapp.models.home;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the drawer menu (not JSON). type is "home", "category", "lang", "currency", "cms", ...;
 * mSecondLevelCategory holds the rows shown when it expands.
 */
public class Menu_Category_Item implements Serializable {
    private String id;
    private String name;
    private String type;
    /**
     * An extra string set alongside type; this class gives it no meaning of its own.
     */
    private String code;
    /**
     * Starts empty, so a row without children still returns a list; setmSecondLevelCategory can
     * replace it with another list or with null.
     */
    private ArrayList<Menu_Category_Item> mSecondLevelCategory = new ArrayList<>();
    private Second_children[] second_children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public ArrayList<Menu_Category_Item> getmSecondLevelCategory() {
        return mSecondLevelCategory;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setmSecondLevelCategory(ArrayList<Menu_Category_Item> mSecondLevelCategory) {
        this.mSecondLevelCategory = mSecondLevelCategory;
    }

    public void setSecond_children(Second_children[] second_children) {
        this.second_children = second_children;
    }
}
