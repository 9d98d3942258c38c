/*
 * Holds a dotted version string and splits it into four integer parts. setFullVersion stores a
 * non-empty string and parses it immediately through readVersion, which prints each part and sets
 * isAvailable only once all four parse as integers. fileName is a label kept alongside and printed
 * in that trace.
 */
package com;

public class VERSIONFILE
{

	private String m_fullversion;
	private int m_mainver;
	private int m_subver;
	private int m_releasever;
	private int m_patchver;
	private boolean isAvailable = false;
	private String fileName;

	public void readVersion()
	{
		if(m_fullversion.length() <= 0)
		{
			return;
		} else
		{
			int pos = m_fullversion.indexOf('.');
			int pos2 = m_fullversion.indexOf('.', pos + 1);
			int pos3 = m_fullversion.indexOf('.', pos2 + 1);
			String strMainVer = m_fullversion.substring(0, pos);
			String strSubVer = m_fullversion.substring(pos + 1, pos2);
			String strReleaseVer = "";
			String strPatchVer = "";
			if(pos3 > 0)
			{
				strReleaseVer = m_fullversion.substring(pos2 + 1, pos3);
				strPatchVer = m_fullversion.substring(pos3 + 1);
			} else
			{
				strReleaseVer = m_fullversion.substring(pos2 + 1, pos2 + 2);
				strPatchVer = "0";
			}
			System.out.println((new StringBuilder("readVersion : fileName :")).append(fileName).append(":").toString());
			System.out.println((new StringBuilder("readVersion : m_mainver :")).append(strMainVer).append(":").toString());
			System.out.println((new StringBuilder("readVersion : m_subver :")).append(strSubVer).append(":").toString());
			System.out.println((new StringBuilder("readVersion : m_releasever :")).append(strReleaseVer).append(":").toString());
			System.out.println((new StringBuilder("readVersion : m_patchver :")).append(strPatchVer).append(":").toString());
			m_mainver = (new Integer(strMainVer)).intValue();
			m_subver = (new Integer(strSubVer)).intValue();
			m_releasever = (new Integer(strReleaseVer)).intValue();
			m_patchver = (new Integer(strPatchVer)).intValue();
			// Set last, so a string that fails to parse leaves the flag as it was before the call.
			isAvailable = true;
			return;
		}
	}

	public VERSIONFILE()
	{
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public boolean isAvailable()
	{
		return isAvailable;
	}

	public void setFullVersion(String fullversion)
	{
		// An empty string is ignored, so the values from an earlier parse are kept.
		if(fullversion.equals(""))
		{
			return;
		} else
		{
			m_fullversion = fullversion;
			readVersion();
			return;
		}
	}

	public int getMainVer()
	{
		return m_mainver;
	}

	public int getSubVer()
	{
		return m_subver;
	}

	public int getReleaseVer()
	{
		return m_releasever;
	}

	public int getPatchVer()
	{
		return m_patchver;
	}
}
