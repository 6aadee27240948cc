/*
 * Public fields only, with no constructor, so every field starts at its Java default.
 */
package com.bravano.vvportal.model2;

public class ClassroomBook {
    public int id;
    public String idf;
    public int companyId;
    public String companyIdf;
    public String name;
    public String author;
    public String coverUrl;
    public int type;
    public int kind;
}
