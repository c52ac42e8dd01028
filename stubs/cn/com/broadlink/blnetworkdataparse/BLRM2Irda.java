// Stand-in for the vendor's device SDK: one IR/RF code learned by or sent through an RM2.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM2Irda implements Serializable {

	private static final long serialVersionUID = 1L;

	public byte[] irda;
}
