/*
 * Holds a titled count entry that can nest child entries in two lists.
 */
package com.lordemex.channel.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class PieceNumber extends BaseInfo {
    public String title;
    public String name;
    public String org_name;
    public String number;
    /**
     * Both lists start empty, so code that walks nested entries needs no null checks.
     */
    public List<PieceNumber> list = new ArrayList<>();
    public List<PieceNumber> number_list = new ArrayList<>();
    public String img;
    public int numbers;
    public int all_number;

}
