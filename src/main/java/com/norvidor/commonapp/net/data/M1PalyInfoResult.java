/*
 * A serializable type with no fields, only a fixed serialVersionUID.
 */
package com.norvidor.commonapp.net.data;

import java.io.Serializable;

/**
 * 播放信息 ("request-pb" 的回复)
 */
public class M1PalyInfoResult implements Serializable {
	private static final long serialVersionUID = 5012397726105862251L;

}
