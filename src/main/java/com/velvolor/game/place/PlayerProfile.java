/*
 * Holds a player's profile as read from a server response, adding to PlayerData a nickname, hold
 * balances, VIP data, two flags and a list of extra code/value attributes. The constructor reads
 * every field in one fixed order, which must match the sender's layout, and PlayerProfilePanel
 * later shows the values.
 */
package com.velvolor.game.place;

import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.ui.PlayerData;

import java.util.LinkedList;
import java.util.List;

public class PlayerProfile extends PlayerData {
	/**
	 * One extra attribute pair. Its fields are package-private, so the panel reads code and value
	 * directly.
	 */
	static class Attr {
		String code, value;
	}

	private String nickName;
	/**
	 * Boxed and null by default, but the constructor always sets both from readLong.
	 */
	private Long chipHoldBalance = null, starHoldBalance = null;
	private long vipPoint = 0;
	private byte vipLevelId = 0;
	private String vipLevelCode = "";
	
	private boolean passwordCreated = false;
	private boolean local = false;
	
	private List<Attr> attrs;

	/**
	 * Read order: nickname, full name, avatar short, sex byte (only 1 means male), four longs for
	 * chip, star, chip hold and star hold, VIP point, VIP code before VIP id, then two flag bytes
	 * and the attribute list.
	 */
	public PlayerProfile(final long playerId, final InboundMessage response) throws Exception {
		super();
		
		setPlayerId(playerId);
		
		setNickName(response.readAscii());
		setFullName(response.readString());
		setAvatarId(response.readShort());
		
		setMale(response.readByte() == 1);
		
		setChipBalance(response.readLong());
		setStarBalance(response.readLong());
		setChipHoldBalance(response.readLong());
		setStarHoldBalance(response.readLong());

		setVipPoint(response.readLong());
		setVipLevelCode(response.readAscii());
		setVipLevelId(response.readByte());
		
		setPasswordCreated(response.readByte() == 1);
		setLocal(response.readByte() == 1);
		
		attrs = new LinkedList<>();
		// The count is a signed byte, so a value above 127 reads as negative and the loop reads no
		// pairs; for example, a count of 3 reads three code/value pairs.
		byte n = response.readByte();
		for (byte i = 0; i < n; i++) {
			final Attr attr = new Attr();
			
			attr.code = response.readAscii();
			attr.value = response.readString();
			
			attrs.add(attr);
		}
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setChipHoldBalance(Long chipHoldBalance) {
		this.chipHoldBalance = chipHoldBalance;
	}

	public Long getChipHoldBalance() {
		return chipHoldBalance;
	}

	public void setStarHoldBalance(Long starHoldBalance) {
		this.starHoldBalance = starHoldBalance;
	}

	public Long getStarHoldBalance() {
		return starHoldBalance;
	}

	public void setVipPoint(long vipPoint) {
		this.vipPoint = vipPoint;
	}

	public long getVipPoint() {
		return vipPoint;
	}

	public void setVipLevelId(byte vipLevelId) {
		this.vipLevelId = vipLevelId;
	}

	public byte getVipLevelId() {
		return vipLevelId;
	}

	public void setVipLevelCode(String vipLevelCode) {
		this.vipLevelCode = vipLevelCode;
	}

	public String getVipLevelCode() {
		return vipLevelCode;
	}

	public void setPasswordCreated(boolean passwordCreated) {
		this.passwordCreated = passwordCreated;
	}

	public boolean isPasswordCreated() {
		return passwordCreated;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isLocal() {
		return local;
	}
	
	public List<Attr> getAttrs() {
		return attrs;
	}
}
