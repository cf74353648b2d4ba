/*
 * Sends log and trace output to two JMS topics. setProperties must run first: it stores the
 * properties, picks factory and topic names (falling back to defaults), reads delivery modes and
 * the trace level, and then openStreams looks everything up through a PortableContext and builds
 * one connection with a transacted session and a publisher for each topic. Each write method
 * publishes one message, commits its session, and on any failure reopens the streams and tries
 * once more, printing to standard error if the retry fails. The JMS objects are transient, so
 * readObject rebuilds them by calling setProperties again.
 */
package jfactory.util.jms;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import jfactory.ejb.PortableContext;
import jfactory.ejb.PortableContextException;
import jfactory.ejb.PortableContextFactory;
import jfactory.util.Propiedades;
import jfactory.util.SingleLog;

/**
 * Log that publishes log and trace messages to JMS topics.
 * @see jfactory.util.Log
 */
public class JMSLog extends SingleLog implements Serializable {

	/**
	 * Keys read by setProperties; for the factory, log topic and trace topic, the matching
	 * DEFAULT_ value is the name used when a key is absent.
	 */
	public static final String TOPIC_CONNECTION_FACTORY = "jfactory.util.Log.jms.TopicConnectionFactory";

	public static final String DEFAULT_TOPIC_CONNECTION_FACTORY = "javax.jms.TopicConnectionFactory";

	public static final String TOPIC_TRACE = "jfactory.util.Log.jms.TopicTrace";

	public static final String DEFAULT_TOPIC_TRACE = "TopicTrace";

	public static final String TOPIC_TRACE_DURABLE = "jfactory.util.Log.jms.TopicTraceDurable";

	public static final String DEFAULT_TOPIC_TRACE_DURABLE = "TopicTraceDurable";

	public static final String TOPIC_LOG = "jfactory.util.Log.jms.TopicLog";

	public static final String DEFAULT_TOPIC_LOG = "TopicLog";

	public static final String TOPIC_LOG_DURABLE = "jfactory.util.Log.jms.TopicLogDurable";

	public static final String DEFAULT_TOPIC_LOG_DURABLE = "TopicLogDurable";

	/**
	 * Both delivery mode keys are read as ints and passed straight to publish, so they must hold
	 * DeliveryMode constant values.
	 */
	public static final String LOG_DELIVERY_MODE = "jfactory.util.Log.jms.logDeliveryMode";

	public static final String TRACE_DELIVERY_MODE = "jfactory.util.Log.jms.traceDeliveryMode";

	/**
	 * Trace threshold: a trace is published only when its level is at most this value.
	 */
	public int _nivelTraza = TRACE;

	/**
	 * These initial delivery modes last only until setProperties overwrites them with the
	 * configured values.
	 */
	public int logDeliveryMode = DeliveryMode.PERSISTENT;

	public int traceDeliveryMode = DeliveryMode.NON_PERSISTENT;

	public String topicFactoryName = null;

	public String topicLogName = null;

	public String topicTraceName = null;

	/**
	 * Transient, so none of these JMS objects is serialized; openStreams recreates all of them.
	 */
	public transient PortableContext context = null;

	public transient TopicConnectionFactory connectionFactory = null;

	public transient TopicConnection connection = null;

	public transient Topic logTopic = null;

	public transient TopicSession logSession = null;

	public transient TopicPublisher logPublisher = null;

	public transient Topic traceTopic = null;

	public transient TopicSession traceSession = null;

	public transient TopicPublisher tracePublisher = null;

	public JMSLog () {
		super(false);
	}

	/**
	 * Opens the connection with the JMS Server
	 */
	public void openStreams () {
		// The order matters: the factory gives the connection, the connection gives both sessions,
		// and each session gives its publisher. Sessions are transacted, so nothing is delivered
		// until commit, and the acknowledge mode is ignored. Any failure is only printed, leaving
		// every field from the failed step onward as it was.
		try {
			context = new PortableContextFactory(_properties).createPortableContext();
			connectionFactory = (TopicConnectionFactory) context.lookup(topicFactoryName, TopicConnectionFactory.class);
			connection = connectionFactory.createTopicConnection();
			logTopic = (Topic) context.lookup(topicLogName, Topic.class);
			logSession = connection.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);
			logPublisher = logSession.createPublisher(logTopic);
			traceTopic = (Topic) context.lookup(topicTraceName, Topic.class);
			traceSession = connection.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);
			tracePublisher = traceSession.createPublisher(traceTopic);
		} catch (JMSException exc) {
			System.err.println("Connection problem: " + exc.toString());
		} catch (PortableContextException ce) {
			System.err.println("Portable JNDI lookup problem: " + ce.toString());
		} catch (Exception e) {
			System.err.println("Unknown problem: " + e.toString());
		}
	}

	/**
	 * Closes the connection with the JMS Server
	 */
	public void closeStreams () {
		// Closes publishers before their sessions; any error, including an uninitialized field, is
		// swallowed.
		try {
			logPublisher.close();
			logSession.close();
			tracePublisher.close();
			traceSession.close();
		} catch (Throwable e) {
		}
	}

	/**
	 * Assigns a reference of the log to the property "jfactory.util.Log.objetoLog"
	 * in order that the classes using this property obtain the log object automatically.
	 * Reads the topic names, delivery modes and trace level, then opens the connection;
	 * throws IllegalStateException if it can't be opened.
	 */
	public void setProperties (Properties prop) {
		// The self-reference goes into the caller's prop object before it is wrapped as
		// Propiedades.
		prop.put("jfactory.util.Log.objetoLog", this);
		_properties = (prop instanceof Propiedades) ? (Propiedades) prop : new Propiedades(prop);
		topicFactoryName = _properties.getString(TOPIC_CONNECTION_FACTORY);
		if (topicFactoryName == null) {
			topicFactoryName = DEFAULT_TOPIC_CONNECTION_FACTORY;
		}
		topicLogName = _properties.getString(TOPIC_LOG);
		if (topicLogName == null) {
			topicLogName = DEFAULT_TOPIC_LOG;
		}
		topicTraceName = _properties.getString(TOPIC_TRACE);
		if (topicTraceName == null) {
			topicTraceName = DEFAULT_TOPIC_TRACE;
		}
		// Delivery modes and trace level come from the properties with no fallback here.
		logDeliveryMode = _properties.getInt(LOG_DELIVERY_MODE);
		traceDeliveryMode = _properties.getInt(TRACE_DELIVERY_MODE);
		_nivelTraza = _properties.getInt("jfactory.util.Log.nivelTraza");
		// tracePublisher is the last field openStreams assigns, so a null value means some lookup
		// or creation failed.
		openStreams();
		if (tracePublisher == null) {
			throw new IllegalStateException("JMS connection not opened");
		}
	}

	/**
	 * Publishes the object as plain text on the trace topic
	 */
	public void writeRawTrace (Object object) {
		// Publishes with priority 0 and time-to-live 0, which in JMS means no expiry; the commit
		// is required because the session is transacted.
		try {
			TextMessage m = traceSession.createTextMessage();
			m.setText(objectToString(object));
			tracePublisher.publish(m, traceDeliveryMode, 0, 0L);
			traceSession.commit();
		} catch (Exception e) {
			// Reopens the whole connection and retries exactly once.
			openStreams();
			try {
				TextMessage m = traceSession.createTextMessage();
				m.setText(objectToString(object));
				tracePublisher.publish(m, traceDeliveryMode, 0, 0L);
				traceSession.commit();
			} catch (JMSException ce) {
				System.err.println("Error in WriteRawTrace: " + ce);
				ce.printStackTrace();
			}
		}
	}

	/**
	 * Publishes a trace message on the trace topic if the trace level allows it
	 */
	public void writeTrace (Object object) {
		// The single-argument form is always treated as level TRACE against the threshold.
		if (TRACE <= _nivelTraza) {
			try {
				ObjectMessage m = traceSession.createObjectMessage();
				m.setObject(new TraceMsg(objectToString(object)));
				tracePublisher.publish(m, traceDeliveryMode, 0, 0L);
				traceSession.commit();
			} catch (Exception e) {
				openStreams();
				try {
					ObjectMessage m = traceSession.createObjectMessage();
					m.setObject(new TraceMsg(objectToString(object)));
					tracePublisher.publish(m, traceDeliveryMode, 0, 0L);
					traceSession.commit();
				} catch (JMSException ce) {
					System.err.println("Error in WriteTrace: " + ce);
					ce.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same retry pattern, but the level is supplied and the TraceMsg also carries the source
	 * object and method name.
	 */
	public void writeTrace (int level, Object source, String method, Object object) {
		if (level <= _nivelTraza) {
			try {
				ObjectMessage m = traceSession.createObjectMessage();
				m.setObject(new TraceMsg(level, source, method, objectToString(object)));
				tracePublisher.publish(m, traceDeliveryMode, 0, 0L);
				traceSession.commit();
			} catch (Exception e) {
				openStreams();
				try {
					ObjectMessage m = traceSession.createObjectMessage();
					m.setObject(new TraceMsg(level, source, method, objectToString(object)));
					tracePublisher.publish(m, traceDeliveryMode, 0, 0L);
					traceSession.commit();
				} catch (JMSException ce) {
					System.err.println("Error in WriteTrace with params: " + ce);
					ce.printStackTrace();
				}
			}
		}
	}

	/**
	 * Publishes the object as plain text on the log topic
	 */
	public void writeRawLog (Object object) {
		// Log output uses the log session and logDeliveryMode, which is persistent unless
		// configured otherwise.
		try {
			TextMessage m = logSession.createTextMessage();
			m.setText(objectToString(object));
			logPublisher.publish(m, logDeliveryMode, 0, 0L);
			logSession.commit();
		} catch (Exception e) {
			openStreams();
			try {
				TextMessage m = logSession.createTextMessage();
				m.setText(objectToString(object));
				logPublisher.publish(m, logDeliveryMode, 0, 0L);
				logSession.commit();
			} catch (JMSException ce) {
				System.err.println("Error in WriteRawLog: " + ce);
				ce.printStackTrace();
			}
		}
	}

	/**
	 * Publishes a log message on the log topic
	 */
	public void writeLog (Object object) {
		// Wraps the text in a LogMsg and sends it as an ObjectMessage, unlike writeRawLog's plain
		// TextMessage.
		try {
			ObjectMessage m = logSession.createObjectMessage();
			m.setObject(new LogMsg(objectToString(object)));
			logPublisher.publish(m, logDeliveryMode, 0, 0L);
			logSession.commit();
		} catch (Exception e) {
			openStreams();
			try {
				ObjectMessage m = logSession.createObjectMessage();
				m.setObject(new LogMsg(objectToString(object)));
				logPublisher.publish(m, logDeliveryMode, 0, 0L);
				logSession.commit();
			} catch (JMSException ce) {
				System.err.println("Error in WriteLog: " + ce);
				ce.printStackTrace();
			}
		}
	}

	/**
	 * Restores the JMS connection after deserialization
	 */
	private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Re-registers this log and reopens JMS, so deserialization throws IllegalStateException
		// if the server cannot be reached.
		in.defaultReadObject();
		setProperties(_properties);
	}

	/**
	 * Serializes without the context and without the log reference in the properties
	 */
	private void writeObject (ObjectOutputStream out) throws IOException {
		// Drops the context and removes this log from the properties so the serialized properties
		// do not contain this log. Both are restored after writing, so the live object keeps
		// working.
		context = null;
		_properties.remove("jfactory.util.Log.objetoLog");
		out.defaultWriteObject();
		_properties.put("jfactory.util.Log.objetoLog", this);
		context = new PortableContextFactory(_properties).createPortableContext();
	}

}
