/*
 * Plain holder describing one template of a course: its id, name, order, display and type
 * integers, and its content string. The constructor fills them in the same order as they are
 * declared.
 */
package com.bravano.vvportal.coursecard.bean;

public class CourseTemplate {

    public int courseId;

    public int templateId;

    public String templateName;

    public int templateOrder;

    public int templateDisplay;

    public int templateType;

    public String templateContent;

    public CourseTemplate(int courseId, int templateId, String templateName, int templateOrder, int templateDisplay,
                          int templateType, String templateContent) {
        this.courseId = courseId;
        this.templateId = templateId;
        this.templateName = templateName;
        this.templateOrder = templateOrder;
        this.templateDisplay = templateDisplay;
        this.templateType = templateType;
        this.templateContent = templateContent;
    }
}
