package com.elnolio.commonapp.upload;

/**
 * Block-wise file upload: the size of one uploaded block.
 */
public class BlockStreamBody {
    /** Bytes per upload block (1 MB). */
    public static final int CLOUD_API_LOGON_SIZE = 1024 * 1024;
}
