/*
 * Holds a company's id and name with its incident types and priorities; both lists start empty
 * rather than null.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class CompanyDataEntry
{
	public int id;
	public String name;

	public ArrayList<IncedentType> incident_types=new ArrayList<>();
	public ArrayList<IncedentPriority> incident_priorities = new ArrayList<>();

}
