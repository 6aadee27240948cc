/*
 * Holds one favorited word: index and entry ids, the data offset and size inside a named file, an
 * offset id and the entry text. All eight private fields are set once by the constructor, and no
 * accessors are declared.
 */
package com.bravano.vvportal.dict.fav;

public class FavWord {
    private int indexXId;
    private String entryId;
    private int entryXId;
    private int dataOffset;
    private int dataSize;
    private String fileName;
    private int offsetXId;
    private String entryValue;

    public FavWord(int indexXId, String entryId, int entryXId, int dataOffset, int dataSize, String fileName,
                   int offsetXId, String entryValue) {
        this.indexXId = indexXId;
        this.entryId = entryId;
        this.entryXId = entryXId;
        this.dataOffset = dataOffset;
        this.dataSize = dataSize;
        this.fileName = fileName;
        this.offsetXId = offsetXId;
        this.entryValue = entryValue;
    }
}
