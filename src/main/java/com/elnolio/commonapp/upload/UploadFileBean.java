/*
 * Mutable carrier for one file upload: the file, base URL, uploading user, request id and block
 * counters. UploadFileUtil overwrites the block count in each upload task. It also advances the
 * block number when the server reports unfinished parts, so one instance carries progress across
 * the chained upload tasks.
 */
package com.elnolio.commonapp.upload;

import java.io.File;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadFileBean {
    private File file;// 上传的文件
    private String domainUrl;
    /**
     * 1-based index of the block to send; it starts at 1 for a fresh upload.
     */
    private int file_block_sn = 1;// 当前分块序号
    /**
     * The default of 1 is replaced by the computed count when an upload task runs.
     */
    private int file_block_count = 1;// 文件总份数
    /**
     * Carried into the failure events posted from exceptions, so listeners can match them to a
     * request.
     */
    private String request_id;
    private String file_upload_user;// 上传文件的用户

    public UploadFileBean(File file, String domainUrl, String file_upload_user, String request_id) {
        this.file = file;
        this.domainUrl = domainUrl;
        this.file_upload_user = file_upload_user;
        this.request_id = request_id;
    }



    public int getFile_block_sn() {
		return file_block_sn;
	}



	public void setFile_block_sn(int file_block_sn) {
		this.file_block_sn = file_block_sn;
	}



	public int getFile_block_count() {
		return file_block_count;
	}



	public void setFile_block_count(int file_block_count) {
		this.file_block_count = file_block_count;
	}



	public File getFile() {
		return file;
	}



	public void setFile(File file) {
		this.file = file;
	}



	public String getDomainUrl() {
		return domainUrl;
	}



	public void setDomainUrl(String domainUrl) {
		this.domainUrl = domainUrl;
	}



	public String getFile_upload_user() {
		return file_upload_user;
	}



	public void setFile_upload_user(String file_upload_user) {
		this.file_upload_user = file_upload_user;
	}



	public String getRequest_id() {
		return request_id;
	}



	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}


}
