/*
 * A serializable type with no fields, only a fixed serialVersionUID.
 */
package com.norvidor.commonapp.net.data;

import java.io.Serializable;

/**
 * 绑定的播放源 ("source-query" 的回复)
 */
public class M1BindSourceResult implements Serializable {
	private static final long serialVersionUID = -2285409811527634125L;

}
