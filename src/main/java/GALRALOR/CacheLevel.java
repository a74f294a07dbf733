package GALRALOR;

public class CacheLevel
{
	public int m_iNbCaches;
	public int m_iLevel;
	public int m_iType;
	public int m_iSize;
	     
	/**
	 * Every field starts at -1 until the four-argument constructor sets it.
	 */
	public CacheLevel()
	{
		m_iNbCaches = -1;
		m_iLevel    = -1;
		m_iType     = -1;
		m_iSize     = -1;	
	}
	
	
	public CacheLevel(int _nbcaches,int _level,int _type,int _size)
	{
		m_iNbCaches = _nbcaches;
		m_iLevel    = _level;
		m_iType     = _type;
		m_iSize     = _size;	
	}
}
