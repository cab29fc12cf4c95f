/*
 * Holds a download folder path under external storage and the file name for a downloaded APK.
 */
package com.zenvalin

import android.os.Environment
import java.io.File

class AppConfig {

    //外部路径
    var DEFAULT_SAVE_APK_PATH =  Environment.getExternalStorageDirectory()
        .toString() + File.separator +"xxx.xxx.xxx"+ File.separator
    //下载存放文件名

    var DEFAULT_APK_NAME = "app.apk"

}
