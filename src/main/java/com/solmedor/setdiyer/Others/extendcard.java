/*
 * Extends card with integer codes (alias, ot, set, race, type, attribute, code, category) and up
 * to sixteen text lines, each kept in a field with a plain getter and setter. The copy constructor
 * moves each field of the source card across through setters, so its state carries over to the new
 * object.
 */
package com.solmedor.setdiyer.Others;

public class extendcard extends card {
	private int alias=0;
	private int raceC=0;
	private int attributeC=0;
	private int category=0;
	private int setC=0;
	private int typeC=0;
	private int codeC=0;
	private int ot=0;

	private String[] str = new String[16];
	
	/**
	 * Splits at most 16 ways, so a 16th line keeps any remaining text; fewer lines are padded with
	 * null, and a failure such as null input keeps the old array.
	 */
	public void setStrs(String p){
		try{
			str=java.util.Arrays.copyOf(p.split("\n",16),16);
		}catch(Exception e){
		
		}
	}
	
	/**
	 * One-based: getStr(1) returns str[0], and p outside 1 to 16 throws.
	 */
	public String getStr(int p){
		return str[p-1];
	}
	
	public void setAlias(int p){
		alias=p;
	}
	
	public void setOt(int p){
		ot=p;
	}
	
	public void setSet(int p){
		setC=p;
	}
	
	public void setRaceC(int p){
		raceC=p;
	}
	
	public void setTypeC(int p){
		typeC=p;
	}
	
	public void setAttributeC(int p){
		attributeC=p;
	}
	
	public void setCodeC(int p){
		codeC=p;
	}
	
	public void setCategory(int p){
		category=p;
	}
	
	public int getAlias(){
		return alias;
	}
	
	public int getOt(){
		return ot;
	}
	
	public int getSet(){
		return setC;
	}
	
	public int getRaceC(){
		return raceC;
	}
	
	public int getTypeC(){
		return typeC;
	}
	
	public int getAttributeC(){
		return attributeC;
	}
	
	public int getCodeC(){
		return codeC;
	}
	
	public int getCategory(){
		return category;
	}
	
	public extendcard(){
	}

	public extendcard(card p){
		super();
		setName(p.getName());
		setDeffence(p.getDeffence());
		setCode(p.getCode());
		setNumber(p.getNumber());
		setRace1(p.getRace1());
		setRace2(p.getRace2());
		setRace3(p.getRace3());
		setRace4(p.getRace4());
		setType(p.getType());
		setLvlRnk(p.getLvlrnk());
		setEffect(p.getPendulumEffect(),true);
		setMtType(p.getMtType());
		setAttack(p.getAttack());
		setAuthor(p.getAuthor());
		setEffect(p.getEffect());
		setPenScl(p.getPenScl());
		setImagePath(p.getImagePath());
		setAttribute(p.getAttribute());
		setPend(p.judgePend());
		// Copies cRace as stored rather than rebuilding it from the four race parts.
		setRace(p.getRace());
		setMtt(p.ismtt());
		setXmt(p.isxmt());
		setLnk(p.islnk());
		lnkflag=p.lnkflag.clone();
		setPosition(p.getPosition());
		setEdition(p.getEdition());
		setGen(p.getGen());
	}
	
}
