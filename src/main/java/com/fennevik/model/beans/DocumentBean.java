package com.fennevik.model.beans;

/**
 * A document or folder. fileType is "fold" for a folder, else the file's extension;
 * filePath is set on the client once the file is on disk.
 */
public class DocumentBean {

    private int fileID;
    private String fileName;
    private String autherName;
    private String fileType;
    private String createTimer;
    private String filePath;

    public int getFileID() {
        return fileID;
    }

    public void setFileID(int fileID) {
        this.fileID = fileID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAutherName() {
        return autherName;
    }

    public void setAutherName(String autherName) {
        this.autherName = autherName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getCreateTimer() {
        return createTimer;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
