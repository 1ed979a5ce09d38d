/*
 * Command-line tool that loads a named message file through MessageFile in compiler mode and
 * writes a Java source file of the same name. The generated class has a private constructor and
 * one line per message, taken from each message's classString() in ascending key order. An
 * optional -c flag first logs a session in and registers it with the system, and each error return
 * after that unregisters it again. Failures are reported on standard error and the method simply
 * returns rather than throwing.
 */
package solsario.adm.dimensions.server.message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import solsario.adm.dimensions.exception.MessageFileNotFoundException;
import solsario.adm.dimensions.session.BaseSession;
import solsario.adm.dimensions.system.DimSystem;

/**
 * Reads a message file and generates a Java source file for it
 * containing a class with an entry for each message.
 * @see MessageFile
 */
public class MessageCompiler
{
	/// name of the package containing MessageFile
	private static final String PACKAGE_NAME =
		MessageFile.class.getPackage().getName();
	/// default message file name
	private static final String CLASS_NAME = "wcm_sql";
	/**
	 * Charset for the generated source file's writer; characters it cannot encode are replaced
	 * rather than failing the write.
	 */
	private static final String ENCODING = "ISO-8859-1";


	public static void main(String[] args)
	{
		boolean checkValidity = false;
		String msgName = CLASS_NAME;
		// More than two arguments is rejected; two must be "-c" then a name; one is either "-c"
		// (default name kept) or a name, e.g. ["msgs"] gives msgName "msgs" with no check.
		if (args.length > 2)
		{
			showUsage();
			return;
		}
		if (args.length == 2)
		{ // must have -c
			if (!args[0].equals("-c"))
			{
				showUsage();
				return;
			}
			checkValidity = true;
			msgName = args[1];
		}
		else if (args.length == 1)
		{
			if (args[0].equals("-c"))
			{
				checkValidity = true;
			}
			else
			{
				msgName = args[0];
			}
		}
		if (checkValidity)
		{
			// A failed login ends the run before the message file is read or any output is
			// created.
			BaseSession conn = new BaseSession();
			try
			{
				conn.logIn("dmsys", "<password>", "localhost", "intermediate", "dim10", "localhost",
					BaseSession.getLicenseTypes(null), null);
				DimSystem.getSystem().registerSession(conn);
			}
			catch (Exception ex)
			{
				error("Failed to connect to Dimensions", ex);
				return;
			}
		}
		// Must precede loadMsgFile so the load runs in compiler mode.
		MessageFile.setIsCompiler(true);
		try
		{
			MessageFile.loadMsgFile(msgName);
		}
		catch (MessageFileNotFoundException ex)
		{
			error("Couldn't load message file " + msgName, ex);
			if (checkValidity)
			{
				DimSystem.getSystem().unregisterSession();
			}
			return;
		}
		// open output file
		String fileName = msgName + ".java";
		File file = new File(fileName);
		FileOutputStream outputStream;
		PrintWriter out;
		try
		{
			// Returns false rather than failing when the file already exists; the stream opened
			// below then truncates and overwrites it.
			file.createNewFile();
			outputStream = null;
			out = null;
		}
		catch (IOException ex)
		{
			error("Failed to create output file " + fileName, ex);
			if (checkValidity)
			{
				DimSystem.getSystem().unregisterSession();
			}
			return;
		}
		try
		{
			outputStream = new FileOutputStream(file);
			out = new PrintWriter(
				new OutputStreamWriter(outputStream, ENCODING));
		}
		catch (IOException ex)
		{
			error("Failed to open output file " + fileName, ex);
			if (checkValidity)
			{
				DimSystem.getSystem().unregisterSession();
			}
			return;
		}
		out.println("/*");
		out.println(" *---------------------------------------------------------------------------");
		out.println(" * %HEADER%");
		out.println(" * Copyright (C) 2005, Northwind Corp. All rights reserved.");
		out.println(" *---------------------------------------------------------------------------");
		out.println(" * No part of this software may be reproduced, stored, or transmitted, in any");
		out.println(" * form or by any means, without the prior permission in writing of Northwind");
		out.println(" * Corp and Northwind Holdings.");
		out.println(" *---------------------------------------------------------------------------");
		out.println(" * This Java source file was automatically generated using");
		out.println(" * class " + MessageCompiler.class.getName());
		out.println(" * on " + new Date() + ".");
		out.println(" * Any manual edits or comments in this file are not preserved");
		out.println(" * and will be lost forever when this file is next regenerated.");
		out.println(" *---------------------------------------------------------------------------");
		out.println(" */");
		out.println();
		out.println("package " + PACKAGE_NAME + ";");
		out.println();
		// msgName is used as both the file name and the class name, so it must be a valid Java
		// identifier for the output to compile.
		out.println("public class " + msgName);
		out.println("{");
		out.println("\tprivate " + msgName + "() { } // prevent instantiation");
		Map messages = MessageFile.getMessages();
		// Copying the keys into a TreeSet sorts the Integer IDs numerically, e.g. 12, 3, 7 are
		// written as 3, 7, 12.
		Set keys = new TreeSet(messages.keySet());
		// output messages in ascending ID order
		Iterator it = keys.iterator();
		while (it.hasNext())
		{
			Integer num = (Integer)it.next();
			Message message = (Message)messages.get(num);
			out.println(message.classString());
		}
		out.println("}");
		// PrintWriter swallows IOExceptions, so write failures only surface through checkError
		// after close.
		out.flush();
		out.close();
		// The session is released before the write status is checked, so a failed write still
		// unregisters it.
		if (checkValidity)
		{
			DimSystem.getSystem().unregisterSession();
		}
		if (out.checkError())
		{
			error("Failed to write output file " + fileName);
			return;
		}
		info("Finished processing file " + msgName);
	}


	static void error(String s)
	{
		System.err.println(s);
	}

	/**
	 * Prints the message, then the throwable's class and message, then its full stack trace
	 * captured into a string; a null throwable prints a marker line instead.
	 */
	static void error(String s, Throwable t)
	{
		System.err.println(s);
		if (t != null)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			pw.close();
			String trace = sw.toString();
			System.err.println(t.getClass().getName() + ": " + t.getMessage());
			System.err.println(trace);
		}
		else
		{
			System.err.println("null Throwable");
		}
	}

	static void info(String s)
	{
		System.out.println(s);
	}

	/**
	 * Printed to standard output for any argument list the parser rejects.
	 */
	private static void showUsage()
	{
		info("usage: MessageCompiler [-c] <message-file>");
	}

}
