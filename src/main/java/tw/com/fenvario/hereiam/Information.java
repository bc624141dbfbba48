/*
 * Serializable record of one saved location, with coordinates, phone, date and time text, and a
 * selection flag.
 */
package tw.com.fenvario.hereiam;

import java.io.Serializable;

public class Information implements Serializable {
	public double					dLantitude;
	public double					dLongitude;
	public String					strPhoneNumber;
	public String					strTime;
	public String					strYMD;
	public String					strBrief;
	public String					strAddress;
	public boolean					bSelected;
}
