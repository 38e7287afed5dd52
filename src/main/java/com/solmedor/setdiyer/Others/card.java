/*
 * Holds one card's editable data as plain fields: text such as name, effects and races, integer
 * codes for type, attribute, stats and scales, flags for pendulum and material states, and eight
 * link flags. Text conversion goes through SetEditUtils: CtoS in toString and StoC in the String
 * constructor. The combined race string is rebuilt only by toRace, which the full constructor
 * calls last, so setRace1 to setRace4 alone leave getRace unchanged. normalize reads the style's
 * name lists from disk and resets a type or attribute that runs past their end.
 */
package com.solmedor.setdiyer.Others;

import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.statics.staticValues;

import java.io.File;

public class card {
	/**
	 * Text fields start as empty strings or fixed defaults rather than null, and cGen starts as
	 * the literal "NULL", which normalize uses as a folder name under PATH_IMAG.
	 */
	private String 
	 cName="",
	 cEffect="",
	 cPenEff="",
	 cNumber="OYSD-TC001",
	 cAuther="©高橋和希 スタヂオ・グイス／集英社",
	 cImagePath="",
	 cRace="",
	 cRace1="",
	 cRace2="",
	 cRace3="",
	 cRace4="",
	 cCode="99999999",
	 cEdition="OYSD DIY",
	 cLvlRnk="",
	 cGen="NULL";

	/**
	 * cType indexes lines of the style's mdl/names list; normalize resets an out-of-range type or
	 * attribute to 1.
	 */
	private int cType = 1,
	 cAttribute = 2,
	 cAttack = 0,
	 cDeffence = 0,
	 cPenScl=0,
	 cMtType=0,
	 sPosition = 0;

	private boolean isMtt = false,isPen=false,isXmt=false,isLnk=false;
	
	/**
	 * Public and replaceable; getLinkLV counts its true entries, and extendcard's copy constructor
	 * clones it.
	 */
	public boolean[] lnkflag = new boolean[]{false,false,false,false,false,false,false,false};
	
	public void setEdition(String p) {
		cEdition=p;
	}
	
	public String getEdition() {
		return cEdition;
	}
	
	public String getGen() {
		return cGen;
	}
	
	public void setGen(String cGen) {
		this.cGen = cGen;
	}
	
	/**
	 * Race1 is always taken, and each later non-empty part is appended after SEPARATOR, so race1
	 * "A", race2 "" and race3 "C" give A, SEPARATOR and C joined.
	 */
	protected void toRace(){
		cRace=cRace1;
		if(!cRace2.equals(null)&&!cRace2.equals("")) cRace=cRace+staticValues.SEPARATOR+cRace2;
		if(!cRace3.equals(null)&&!cRace3.equals("")) cRace=cRace+staticValues.SEPARATOR+cRace3;
		if(!cRace4.equals(null)&&!cRace4.equals("")) cRace=cRace+staticValues.SEPARATOR+cRace4;
	}
	
	public void setName(String p) {
		cName=p;
	}
	
	public String getName() {
		return cName;
	}

	public void setEffect(String p,boolean pend) {
		if(pend) cPenEff=p;
		else cEffect=p;
	}
	
	public void setEffect(String p) {
		cEffect=p;
	}
	
	public String getEffect(boolean pend) {
		if(pend) return cPenEff;
		else   return cEffect;
	}
	
	public String getEffect() {
		return cEffect;
	}
	
	public String getPendulumEffect() {
		return cPenEff;
	}

	public void setNumber(String p) {
		cNumber=p;
	}
	
	public String getNumber() {
		return cNumber;
	}
	
	public void setAuthor(String p) {
		cAuther=p;
	}
	
	public String getAuthor() {
		return cAuther;
	}

	public void setImagePath(String p) {
		cImagePath=p;
	}
	
	public String getImagePath() {
		return cImagePath;
	}
	
	public void setRace1(String p) {
		cRace1=p;
	}
	
	public void setRace2(String p) {
		cRace2=p;
	}
	
	public void setRace3(String p) {
		cRace3=p;
	}
	
	public void setRace4(String p) {
		cRace4=p;
	}
	
	public void setRace(String p) {
		cRace=p;
	}
	
	public String getRace() {
		return cRace;
	}
	
	public String getRace1(){
		return cRace1;
	}

	public String getRace2(){
		return cRace2;
	}
	
	public String getRace3(){
		return cRace3;
	}
	
	public String getRace4(){
		return cRace4;
	}

	public void setMtType(int p) {
		cMtType=p;
	}
	
	public int getMtType() {
		return cMtType;
	}
	
	public void setType(int p) {
		cType=p;
	}
	
	public int getType() {
		return cType;
	}

	public void setAttribute(int p) {
		cAttribute=p;
	}
	
	public int getAttribute() {
		return cAttribute;
	}

	public void setAttack(int p) {
		cAttack=p;
	}
	
	/**
	 * Trims and parses the text; any failure stores -1, so " 2500 " gives 2500 while "?" gives -1.
	 */
	public void setAttack(String p){
		try {
			setAttack(Integer.parseInt(p.trim()));
		} catch (Exception e) {
			setAttack(-1);
		}
	}
	
	public int getAttack() {
		return cAttack;
	}
	
	public void setDeffence(String p){
		try {
			setDeffence(Integer.parseInt(p.trim()));
		} catch (Exception e) {
			setDeffence(-1);
		}
	}
	
	public void setDeffence(int p) {
		cDeffence=p;
	}
	
	public int getDeffence() {
		return cDeffence;
	}

	public void setLvlRnk(String p) {
		cLvlRnk=p;
	}
	
	public String getLvlrnk() {
		return cLvlRnk;
	}

	public void setPenScl(int p) {
		cPenScl=p;
	}
	
	public int getPenScl() {
		return cPenScl;
	}
	
	public void setCode(String p) {
		cCode=p;
	}
	
	public String getCode() {
		return cCode;
	}
	
	public void setPosition(int change) {
		sPosition=change;
	}
	
	public int getPosition() {
		return sPosition;
	}
	
	public void setMtt(boolean change) {
		isMtt=change;
	}
	public boolean judgePend() {
		return isPen;
	}
	public void setPend(boolean change) {
		isPen=change;
	}
	public void Pendulum() {
		if(isPen) {
			isPen=false;
		}else {
			isPen=true;
		}
	}
	
	public void setXmt(boolean change) {
		isXmt=change;
	}
	public void setLnk(boolean change) {
		isLnk=change;
	}
	
	// true when the pendulum effect text is longer than x characters
	public boolean pb(int x) {
		return cPenEff.length()>x;
	}
	
	public boolean ismtt() {
		return isMtt;
	}
	
	public boolean isxmt() {
		return isXmt;
	}
	
	public boolean isp() {
		return isPen;
	}
	
	public boolean ismt() {
		return isMtt&&isXmt;
	}

	public boolean islnk() {
		return isLnk;
	}
	
	public void copyTo(card copied){
		
	}
	
	/**
	 * Counts true entries, so three set flags give 3; the default eight-entry array yields 0 to 8.
	 */
	public int getLinkLV() {
		int temp = 0;
		for(int i = 0;i<lnkflag.length;i++) {
			temp = lnkflag[i]?temp+1:temp;
		}
		return temp;
	}
	
	// a type or attribute that the card's style does not hold goes back to 1, as the editor's buildCard does
	public void normalize() {
		// The style folder is PATH_IMAG plus cGen when that folder exists, otherwise PATH_IMAG
		// plus the app-wide GENERATION, with a trailing slash.
		String style=staticValues.PATH_IMAG+(new File(staticValues.PATH_IMAG+cGen+"/").exists()?cGen:staticValues.GENERATION)+"/";
		// With N lines in mdl/names the kept types are those below N; for N = 5, type 5 becomes 1.
		if(cType>=FileUtils.filetoString(style+"mdl/names").split("\n").length) cType=1;
		// The attribute bound is one past the attr/names line count: with 6 lines, 6 is kept and 7
		// becomes 1.
		if(cAttribute>=FileUtils.filetoString(style+"attr/names").split("\n").length+1) cAttribute=1;
	}

	@Override
	public String toString(){
		return SetEditUtils.CtoS(this);
	}
	
	public card(){

	}
	
	/**
	 * StoC's boolean result is dropped here, so this constructor can't report a failed parse;
	 * myAdapter calls StoC itself to check.
	 */
	public card(String p){
		SetEditUtils.StoC(this, p);
	}
	
	/**
	 * Leaves the material and link flags, lnkflag, cGen and cEdition at their defaults, and builds
	 * cRace last through toRace.
	 */
	public card(String pname,String peffect,String pPenEff, String pnumber, String pauther,String pimagepath,
	String prace1,String prace2,String prace3,String prace4, String pcode,int ptype,int mttype,int pattribute,String plvlrnk,int pattack,int pdeffence,int ppenscl,boolean pen,int pposition){
		cName=pname;
		cDeffence=pdeffence;
		cCode=pcode;
		cNumber=pnumber;
		cRace4=prace4;
		cType=ptype;
		cRace2=prace2;
		cLvlRnk=plvlrnk;
		cPenEff=pPenEff;
		cMtType=mttype;
		cAttack=pattack;
		cRace1=prace1;
		cAuther=pauther;
		cEffect=peffect;
		cPenScl=ppenscl;
		cImagePath=pimagepath;
		cAttribute=pattribute;
		cRace3=prace3;
		isPen=pen;
		sPosition=pposition;
		toRace();
	}
		
	
}
