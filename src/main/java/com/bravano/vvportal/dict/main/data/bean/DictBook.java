/*
 * Holds one dictionary book's settings: company id and identifier, book id and identifier, series
 * and category strings, app id, a base string, a search limit and whether the book is
 * period-authorized. All eleven fields are set by the constructor and exposed only through
 * getters, and the class offers no way to change them afterwards.
 */
package com.bravano.vvportal.dict.main.data.bean;

public class DictBook {
    private int companyId;
    private String companyIdentifier;
    /**
     * bookId is the primary key of the DictBook table created in DatabaseDictMain_Impl, so two
     * books with the same bookId cannot both be stored there.
     */
    private int bookId;
    private String bookIdentifier;
    private String seriesId;
    private String seriesIdentifier;
    private String categoryId;
    private int appId;
    private String base;
    private int searchLimit;
    private boolean periodAuthorized;

    /**
     * Arguments follow field order, and string fields such as seriesId and categoryId are kept as
     * given, including null.
     */
    public DictBook(int companyId, String companyIdentifier, int bookId, String bookIdentifier,
                    String seriesId, String seriesIdentifier, String categoryId, int appId, String base,
                    int searchLimit, boolean periodAuthorized) {
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.bookId = bookId;
        this.bookIdentifier = bookIdentifier;
        this.seriesId = seriesId;
        this.seriesIdentifier = seriesIdentifier;
        this.categoryId = categoryId;
        this.appId = appId;
        this.base = base;
        this.searchLimit = searchLimit;
        this.periodAuthorized = periodAuthorized;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyIdentifier() {
        return companyIdentifier;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookIdentifier() {
        return bookIdentifier;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getSeriesIdentifier() {
        return seriesIdentifier;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getAppId() {
        return appId;
    }

    public String getBase() {
        return base;
    }

    public int getSearchLimit() {
        return searchLimit;
    }

    public boolean isPeriodAuthorized() {
        return periodAuthorized;
    }
}
