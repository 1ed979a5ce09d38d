package solsario.adm.dimensions.server.message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Map;

import solsario.adm.dimensions.exception.MessageFileNotFoundException;
import solsario.adm.dimensions.exception.MessageNotFoundException;

/**
 * The numbered messages of a message file, loaded once. The file is a text resource in this
 * package; in compiler mode a file of that name in the current directory is read first.
 * Format: a line starting with a number starts a message, the rest of the line and the
 * indented lines after it are its SQL text; lines starting with '#' and blank lines are skipped.
 */
public class MessageFile
{
	private static String s_loadedName = null;
	private static Map s_messages = new Hashtable();
	private static boolean s_isCompiler = false;

	public static void setIsCompiler(boolean isCompiler)
	{
		s_isCompiler = isCompiler;
	}

	public static synchronized void loadMsgFile(String name) throws MessageFileNotFoundException
	{
		if (name.equals(s_loadedName))
		{
			return;
		}
		InputStream in = null;
		try
		{
			File file = new File(name);
			if (s_isCompiler && file.isFile())
			{
				in = new FileInputStream(file);
			}
			else
			{
				in = MessageFile.class.getResourceAsStream(name);
			}
			if (in == null)
			{
				throw new MessageFileNotFoundException("Message file " + name + " not found");
			}
			s_messages = read(new BufferedReader(new InputStreamReader(in, "UTF-8")));
			s_loadedName = name;
		}
		catch (IOException ex)
		{
			throw new MessageFileNotFoundException("Message file " + name + " could not be read: " + ex.getMessage());
		}
		finally
		{
			try
			{
				if (in != null) in.close();
			}
			catch (IOException ex) { }
		}
	}

	private static Map read(BufferedReader reader) throws IOException
	{
		Map messages = new Hashtable();
		int msgNo = -1;
		StringBuffer body = null;
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			if (line.trim().length() == 0 || line.startsWith("#"))
			{
				continue;
			}
			if (Character.isDigit(line.charAt(0)))
			{
				if (body != null)
				{
					messages.put(Integer.valueOf(msgNo), new Message(msgNo, body.toString().trim()));
				}
				int end = 0;
				while (end < line.length() && Character.isDigit(line.charAt(end))) end++;
				msgNo = Integer.parseInt(line.substring(0, end));
				body = new StringBuffer(line.substring(end).trim());
			}
			else if (body != null)
			{
				body.append(' ').append(line.trim());
			}
		}
		if (body != null)
		{
			messages.put(Integer.valueOf(msgNo), new Message(msgNo, body.toString().trim()));
		}
		return messages;
	}

	public static Message getMsg(int msgNo) throws MessageNotFoundException
	{
		Message msg = (Message)s_messages.get(Integer.valueOf(msgNo));
		if (msg == null)
		{
			throw new MessageNotFoundException("Message " + msgNo + " not found in message file " + s_loadedName);
		}
		return msg;
	}

	/**
	 * @return the messages by Integer number
	 */
	public static Map getMessages()
	{
		return s_messages;
	}
}
