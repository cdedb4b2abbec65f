/*
 * Shared constants: file-type codes, list modes, request and loader codes, preference keys, sort
 * filter names, the premium SKU and the file provider authority.
 */
package com.evtero.fexplorer.utiles;

public class Constants {

    /**
     * The FILE_* type codes take the distinct values 20 to 27.
     */
    public static final int SETTINGS = 1, FILE_APK = 23, FILE_DB = 24, FILE_MUSIC = 25, FILE_VIDEO = 26, FILE_UNKNOWN = 27, FILE_IMAGE = 20, FILE_PDF = 22, FILE_TEXT = 21, MODE_MODULE = 1324, MODE_LIST = 1234, RESULT_OK = 0, LOADER_FILE_EXPLORER = 50, RC_REQUEST = 11011, PERMISSIONS_REQUEST_CREATE_FOLDER = 10, PERMISSIONS_REQUEST_READ_FOLDERS = 11, CARROT_FREQUENCY = 5;
    /**
     * SKU_PREMIUM is the product ID that KanKeeper.verifyKan requires of a purchase.
     */
    public static final String FILE_PROVIDER = "com.evtero.fexplorer.fileprovider", CARROT_WARNING_COUNT = "carrot_warning_count", PACKAGE_NAME = "kan.evtero.fexplorer.$$%&.38762", SKU_PREMIUM = "premium_version", DISTRIBUTOR = "GooglePlay", FILTER_NAME = "name", FILTER_SIZE = "size", FILTER_DATE = "date", TEXT_FILE = ".txt", FOLDER = "Folder", FILE = "File", VERSION = "1.0", SEARCH_DIRECTORY = "search_directory", KANK = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhoMQl0CYVYFI9vfHZeobCdE4KSmppkVn5Y3gTsT+D5yBO8oXZGtx57QHNa6N5+qdMOkK4MMcuh76rBJ2yD59Et+EIx8EjnyQv9Xy3XZ0JhopYLOBhY90EqzyePzoXWqhLW0YCICV4TFt4o1OtQxVsTe7/3GofBkcjctfqgKWrm9Us5umddsLXeMwi6z0W2Ixm6rP1GZ1eYiT1AKssG2u9Gw9iAnCka6FbNfkqjAKUC+FSBOwLrqTVx173FCBEYRmIY+71oo0Lq1RO/rsHMyyKHwaopRTkc3k2e076tzbo9U2UUGdMQDrf6yKfGOfEah1IpSn7BDMqTNiF42T5PdtQQIDAQAB", ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
}
