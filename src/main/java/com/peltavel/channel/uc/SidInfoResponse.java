/*
 * Holds one response made of a numeric id, a state part (integer code plus message) and a data
 * part (nick name plus integer ucid), each read and written through plain getters and setters.
 */
package com.peltavel.channel.uc;

public class SidInfoResponse {

	long id;
	SidInfoResponseState state;
	SidInfoResponseData data;
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public SidInfoResponseState getState() {
		return state;
	}

	public void setState(SidInfoResponseState state) {
		this.state = state;
	}

	public SidInfoResponseData getData() {
		return data;
	}

	public void setData(SidInfoResponseData data) {
		this.data = data;
	}


    /**
     * Non-static inner class, so creating one outside this class needs an existing outer instance,
     * as in response.new SidInfoResponseState(); the same holds for SidInfoResponseData.
     */
    public class SidInfoResponseState{
		int code;
		String msg;
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

	public class SidInfoResponseData{
		private String nickName;
		private int ucid;
		public int getUcid() {
			return ucid;
		}
		public void setUcid(int ucid) {
			this.ucid = ucid;
		}
		public String getNickName() {
			return nickName;
		}
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
	}
}
