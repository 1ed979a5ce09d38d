package solsario.adm.dimensions.server.message;

/**
 * One numbered message of a message file: an SQL statement with :I&lt;n&gt; placeholders
 */
public class Message
{
	private int m_msgNo;
	private String m_msgBody;

	public Message(int msgNo, String msgBody)
	{
		m_msgNo = msgNo;
		m_msgBody = msgBody;
	}

	public int getMsgNo()
	{
		return m_msgNo;
	}

	public String getMsgBody()
	{
		return m_msgBody;
	}

	/**
	 * @return the message as a constant of the class that MessageCompiler writes
	 */
	public String classString()
	{
		StringBuffer buf = new StringBuffer("\tpublic static final String MSG_" + m_msgNo + " = \"");
		for (int i = 0; i < m_msgBody.length(); i++)
		{
			char c = m_msgBody.charAt(i);
			if (c == '"' || c == '\\')
			{
				buf.append('\\');
			}
			buf.append(c);
		}
		return buf.append("\";").toString();
	}
}
