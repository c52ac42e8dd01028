/*
 * Collects the request addresses the net layer uses, as constants of two kinds. Some are format
 * templates with numbered %1$s-style slots that param classes fill with String.format. The rest
 * are fixed addresses, used as they are or with a token appended. AppDataBackupParam,
 * BackUpDataDeleteParam, DownLoadAppBackUpDataParam and SearchRmTempParam each fill one template
 * with their fields, a timestamp and a token derived from that timestamp.
 */
package com.norvidor.commonapp.net.data;

/**
 * A template's slot numbers fix the order of the format arguments: UPLOAD_APP_DATA takes user, ID,
 * timestamp and token as %1$s to %4$s. A missing argument makes String.format throw
 * MissingFormatArgumentException, while an extra one is ignored. Only the rest templates are built
 * from BASE_URL; the scene addresses spell out their host in full, so changing BASE_URL does not
 * change them. The two Weixin device addresses end with access_token= and expect the token to be
 * concatenated onto them, not formatted in.
 */
public class ApiUrls {

    /** BASE_URL */
    public static final String BASE_URL = "http://clouddb.vendor.example/";
    
    /** 上传遥控码到云端 **/
    public static final String UPLOAD_TEMP_URL = BASE_URL + "rest/1.0/share?method=upload&user=%1$s&id=%2$s&factory=%3$s&model=%4$s&type=%5$s&template=%6$s&&desc=%7$s&share=%8$s&timestamp=%9$s&token=%10$s";
    
    /** 获取订阅云场景列表 **/
    public static final String GET_SCENE_LIST_URL = "http://clouddb.vendor.example/scene/scenelist";
    
    /** 删除场景 **/
    public static final String DELETE_SCENE_URL = "http://clouddb.vendor.example/scene/scdelete";
    
    /** 执行场景 **/
    public static final String EXECUTE_SCENE_URL = "http://clouddb.vendor.example/scene/trigger";
    
    /** 查询场景的执行结果 **/
    public static final String QUERY_SCENE_EXCECUTE_RESULT_URL = "http://clouddb.vendor.example/scene/tmresult";
    
    /** 上传场景 **/
    public static final String UPLOAD_SCENE_URL = "http://clouddb.vendor.example/scene/upload";
    
    /** 创建场景定时器 **/
    public static final String SCENE_TIMER_URL = "http://clouddb.vendor.example/scene/timing";
    
    /** 查询场景定时器  **/
    public static final String QUERY_SCENE_TIMER_URL = "http://clouddb.vendor.example/scene/tmquery";
    
    /** 开启场景定时器  **/
    public static final String OPEN_SCENE_TIMER_URL = "http://clouddb.vendor.example/scene/open";
    
    /** 关闭场景定时器  **/
    public static final String CLOSE_SCENE_TIMER_URL = "http://clouddb.vendor.example/scene/close";
    
    /** 删除场景定时器  **/
    public static final String DELETE_SCENE_TIMER_URL = "http://clouddb.vendor.example/scene/tmdelete";
    
    /** 按关键字搜索设备遥控器开关和空调编码 **/
    public static final String CHECK_RM_TEMP = BASE_URL + "rest/1.0/share?method=query&keyword=%1$s&timestamp=%2$s&token=%3$s";
    
    /** 下载遥控码 **/
    public static final String DOWN_RM_TEMP = BASE_URL + "rest/1.0/share?method=download&path=%1$s&timestamp=%2$s&token=%3$s";
    
    /** 下载已备份的配置文件 **/
    public static final String DOWN_LOAD_DNA_DATA_URL = BASE_URL + "rest/1.0/dnadb";
    
    /** 微信请求Token**/
    public static final String  WEIXIN_REQUEST_TOKEN  =  "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&"
                                                        + "appid=YOUR_APP_ID&secret=YOUR_APP_SECRET";
    /** 微信请求配置 **/
    public static final String WEIXIN_REQUEST_AUTHORIZE = "https://api.weixin.qq.com/device/authorize_device?access_token=";
    
    /** 微信请求二维码**/
    public static final String WEIXIN_REQUEST_QR        = "https://api.weixin.qq.com/device/create_qrcode?access_token=";
    
    /**下载硬件资料**/
    public static final String DOWNLOAD_COMPANY_INFO    = "http://cloud.vendor.example:8000/soft/normal.html?code=%s";
    
    /** 获取App备份列表 **/
    public static final String GET_APP_BACK_LIST  = BASE_URL + "rest/1.0/backup?method=list&user=%1$s&id=%2$s&timestamp=%3$s&token=%4$s";
    
    /** 删除云端App备份 **/
    public static final String DELETE_CLOUD_BACK  = BASE_URL + "rest/1.0/backup?method=delete&pathname=%1$s&Openid=%2$s&timestamp=%3$s&token=%4$s";
    
    /** 下载APP备份数据 **/
    public static final String DOWN_APP_DATA      = BASE_URL + "rest/1.0/backup?method=download&pathname=%1$s&timestamp=%2$s&token=%3$s";
    
    /** 上传APP备份数据 **/
    public static final String UPLOAD_APP_DATA    = BASE_URL + "rest/1.0/backup?method=upload&user=%1$s&ID=%2$s&timestamp=%3$s&token=%4$s";
    
    
}
