/*
 * Sends this logging interface's messages to a log4j Category. setProperties configures log4j and
 * stores the properties, and openStreams then picks the category and sets the flush mode of its
 * writer appenders. The writeTrace overloads that take a level drop messages whose level is
 * numerically above _nivelTraza and map the level to a log4j Priority. The writeLog and
 * writeRawLog calls log at WARN, while writeTrace(Object) and writeRawTrace log at INFO.
 */
package jfactory.util;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.WriterAppender;

/**
 * Clase para extender la funcionalidad de Log para soportar Log4j
 *
 * @see     jfactory.util.Log
 * @see     jfactory.util.AsynchronousLog
 */
public class Log4jLog extends DummieLogImpl
{
	public static final String CLAVE_CATEGORY = "jfactory.util.Log.category";

	// Transient variables
	public transient Category _logger;

	/**
	 * Constructor de Log4jLog
	 */
	public Log4jLog()
	{
		super(true);
	}

	/**
	 * Incluye las propiedades con las que se debe trabajar y
	 * configura Log4j con ellas.
	 *
	 * @param props las propiedades con que se debe trabajar
	 */
	public void setProperties(Properties props)
	{
		PropertyConfigurator.configure(props);
		super.setProperties(props);
	}

	public void openStreams()
	{
		// The category comes from the first of these that applies: the name given under
		// CLAVE_CATEGORY, then "jfactoryCategory" if the log4j configuration defines it, then the
		// root category.
		if (_properties.getProperty(CLAVE_CATEGORY) != null)
			_logger = Category.getInstance(_properties.getString(CLAVE_CATEGORY));
		else if (_properties.getProperty("log4j.category.jfactoryCategory") != null)
			_logger = Category.getInstance("jfactoryCategory");
		else
			_logger = Category.getRoot();

		// When messages are not queued (_encolar false), writer appenders flush every event; when
		// they are queued, output stays buffered until flushStreams.
		applyImmediateFlush(!_encolar);
	}

	public void closeStreams()
	{
		// Each step has its own try, so a failure in the parent's close still lets log4j shut
		// down.
		try
		{
			super.closeStreams();
		}
		catch (Exception ex) { }

		try
		{
			Category.shutdown();
		}
		catch (Exception ex) { }
	}

	public void flushStreams()
	{
		try
		{
			// Activar temporalmente la escritura inmediata para vaciar lo pendiente
			applyImmediateFlush(true);
			// This trace is written while immediate flush is on, so it pushes buffered output to
			// disk. It does so only if TRACE is within _nivelTraza, because a filtered message
			// writes nothing.
			writeTrace(TRACE, this, "run", "Forzando las escrituras pendientes en el log...");
			applyImmediateFlush(!_encolar);
		}
		catch (Exception ex) { }
	}

	@SuppressWarnings("unchecked")
	private void applyImmediateFlush(boolean imm)
	{
		// Recorrer los appenders de la jerarquía
		Category cat = _logger;
		// The walk goes from _logger up to the root, because appenders on ancestor categories also
		// receive these events. Only WriterAppender instances have a flush mode to change.
		while (cat != null)
		{
			Enumeration appenders = cat.getAllAppenders();
			if (appenders != null)
				while (appenders.hasMoreElements())
				{
					Appender appender = (Appender) appenders.nextElement();
					if (appender instanceof WriterAppender) ((WriterAppender) appender).setImmediateFlush(imm);
				}

			// Avanzar a la siguiente categoria
			cat = cat.getParent();
		}
	}

	// Traduce el nivel de traza a la prioridad de Log4j
	public Priority formatPriority(int level)
	{
		// Levels not listed fall back to INFO, and TRACE also maps to INFO.
		Priority priority = Priority.INFO;

		switch (level)
		{
			case FATAL:
				priority = Priority.FATAL;
				break;
			case ERROR:
				priority = Priority.ERROR;
				break;
			case WARN:
				priority = Priority.WARN;
				break;
			case TRACE:
				priority = Priority.INFO;
				break;
			case DEBUG:
				priority = Priority.DEBUG;
				break;
		}

		return priority;
	}

	public void writeTrace(int level, String className, String methodName,
	                       Object invokingObject, String text, Object message,
	                       java.util.Date date)
	{
		if (level <= _nivelTraza)
		{
			StringBuffer mess = formatMessageSuffix(className, methodName, invokingObject, text, message);
			Priority priority = formatPriority(level);

			_logger.log(priority, mess);
		}
	}

	public void writeTrace(int level, String className, String methodName,
	                       Object invokingObject, String text, Object message)
	{
		writeTrace(level, className, methodName, invokingObject, text, message, new java.util.Date());
	}

	public void writeTrace(int level, Object invokingObject, String text, Object message)
	{
		if (level <= _nivelTraza)
		{
			StringBuffer mess = formatMessageSuffix(invokingObject, text, message);
			Priority priority = formatPriority(level);
			_logger.log(priority, mess);
		}
	}

	public void writeTrace(int level, Object invokingObject, String text,
	                       Object message, java.util.Date date)
	{
		writeTrace(level, invokingObject, text, message);
	}

	public void writeTrace(Object message)
	{
		_logger.info(message.toString());
	}

	public void writeLog(String className, String text, Object message)
	{
		_logger.warn(formatMessage(className, text, message, new java.util.Date()));
	}

	public void writeLog(Object message)
	{
		_logger.warn(message.toString());
	}

	public void writeRawTrace(Object message)
	{
		_logger.info(message.toString());
	}

	public void writeRawLog(Object message)
	{
		_logger.warn(message.toString());
	}

	public void shareTransientDataWith(SingleLog obj)
	{
		super.shareTransientDataWith(obj);
		// The other instance reuses this category, so it writes to the same log4j destination.
		if (obj instanceof Log4jLog) ((Log4jLog) obj)._logger = _logger;
	}

}
