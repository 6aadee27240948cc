/*
 * Holds an advanced-search type number and a normal-mode flag. Each isAdvTypeN check is true only
 * when normal mode is off and advType equals N.
 */
package com.bravano.vvportal.dict.search.result2;

public class SearchAdvConfig {

    private int advType = 0;

    private boolean isNormal = true;

    public int getAdvType() {
        return advType;
    }

    public void setAdvType(int advType) {
        this.advType = advType;
    }

    public void setNormal(boolean normal) {
        isNormal = normal;
    }

    public boolean isNormal() {
        return isNormal;
    }

    /**
     * With the defaults, normal on and advType 0, all three checks return false.
     */
    public boolean isAdvType0() {
        return !isNormal && advType == 0;
    }

    public boolean isAdvType1() {
        return !isNormal && advType == 1;
    }

    public boolean isAdvType2() {
        return !isNormal && advType == 2;
    }

    @Override
    public String toString() {
        return "SearchAdvConfig{" +
                "advType=" + advType +
                ", isNormal=" + isNormal +
                '}';
    }
}
