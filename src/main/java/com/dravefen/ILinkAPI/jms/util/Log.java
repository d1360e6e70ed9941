package com.dravefen.ILinkAPI.jms.util;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;

/**
 * Singleton that routes each message by level to one of eight PrintWriters. Until initialize runs,
 * everything goes to stdout.
 */
public class Log {

    private static Log log = null;

    static final int FIRST_LEVEL = 0;
    static final int LAST_LEVEL = 7;  //last valid level is FINEST

    public static final int LOGGING_OFF = -1; // This turns off logging
    public static final int DEBUG_INFO  =  0; // Debug information we are specifically tracing.
    public static final int SEVERE      =  1; // Used for logging exceptions & critical info
    public static final int WARNING     =  2; // Used for important messages worth noticing
    public static final int INFO        =  3; // Used to log informational messages
    public static final int CONFIG      =  4; // The level of propertes, configs.
    public static final int FINE        =  5; // Tracing information, medium volume
    public static final int FINER       =  6; // Tracing information, minimal
    public static final int FINEST      =  7; // Tracing information, events and messages
    
    /**
     * Both arrays are indexed by level value 0 to 7. They must keep the order of the level
     * constants and hold exactly eight entries.
     */
    static final String[] LEVEL_LABEL = {
        "",                       //No label for DEBUG_INFO
        "SEVERE ",
        "WARN   ",
        "INFO   ",
        "CONFIG ",
        "T1     ",
        "T2     ",
        "T3     "
    };

    static final String[] LEVEL_NAME = {
        "DEBUG_INFO",
        "SEVERE",
        "WARNING",
        "INFO",
        "CONFIG",
        "FINE",
        "FINER",
        "FINEST"
    };

    private static final String LEVEL_PROP = "loglevel";

    public static final int DEFAULT_LOGGER_ID = -1;
    static final String DEFAULT_LOGGER_NAME = "com.sun.jms.default";
    static final int DEFAULT_LEVEL = WARNING;
    /**
     * One writer per level 0 to 7, all filled by initialize.
     */
    private PrintWriter[] logWriter = new PrintWriter[8];

    /** JMS component specific Logger classes. */
    public static final int COMMON_LOGGER   =  0;
    public static final int SERVICE_LOGGER  =  1;
    public static final int CLIENT_LOGGER   =  2;
    public static final int UTIL_LOGGER     =  3;
    public static final int ADMIN_LOGGER    =  4;
    public static final int SELECTOR_LOGGER =  5;
    public static final int RMI_LOGGER      =  6;
    public static final int STOP_LOGGER     =  7;

    // Any new Logger class must be added to the logger array.
    // The following list of com components MUST follow the order of 
    // the enumerated logger values.
    private static final Logger[] logger = {
         new Logger(COMMON_LOGGER, "com.sun.jms"),
         new Logger(SERVICE_LOGGER, "com.sun.jms.service"),
         new Logger(CLIENT_LOGGER, "com.sun.jms.client"),
         new Logger(UTIL_LOGGER, "com.sun.jms.util"),
         new Logger(ADMIN_LOGGER, "com.sun.jms.admin"),
         new Logger(SELECTOR_LOGGER, "com.sun.jms.service.selector"),
         new Logger(RMI_LOGGER, "com.sun.jms.rmi"),
         new Logger(STOP_LOGGER, "com.sun.jms.stop")
    };

    public static Logger getLogger(int loggerId) {
        // There is no bounds check: an id outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        return logger[loggerId];
    }

    /**
    * Private constructor.
    * The <code>Log</code> is accessed through the static
    * method (initialize) and is maintained as a singleton to 
    * handle writing to a single destination.
    */
    private Log() { }

    /**
     * Clamps to the valid range: -5 becomes LOGGING_OFF (-1), and 12 becomes FINEST (7).
     */
    private int boundLogLevel(int level) {
        if (level < LOGGING_OFF) {
            return LOGGING_OFF;
        } else if (level > LAST_LEVEL) {
            return LAST_LEVEL;
        }
        return level;
    }

    /**
    * Declare the PrintWriter where log entries of a particular type will
    * be written. The log writer is not replaced if the same one is already in use.
    */
    private void setWriter(int level, PrintWriter out) {
        // A null writer throws NullPointerException here. PrintWriter keeps Object.equals, so this
        // compares identity.
        if (!out.equals(logWriter[level])) {
            logWriter[level] = out;
            try {
                String hostName = InetAddress.getLocalHost().getHostName();
            } catch (Throwable t) {
                String s = "**Unknown host**";
            }
        }
    }

    /*************************************************************************
    * Write a text string to the Log.
    *
    * @param proposedLevel The level of log (DEBUG, INFO, WARN, ...)
    * @param msg The string to be written to the log.
    ************************************************************************/
    public static void log(int proposedLevel, String msg) {
        // Before initialization, every message is printed, whatever its level, including
        // LOGGING_OFF.
        if (log==null) {
            System.out.println(msg);
            return;
        }

        int level = log.boundLogLevel(proposedLevel);
        if (level == LOGGING_OFF) {
            return;
        }

        // Locking on the singleton keeps lines from concurrent threads from interleaving.
        synchronized (log) {
            log.logWriter[level].println(msg);
        }
    }

    /**
    * Configure the Log to write all Error logs to errorFileName and
    * all Trace logs to traceFileName.
    * A null error file name means stderr, a null trace file name means stdout.
    * If both names are equal, both logs are written to the same file.
    *
    *
    * @param errorLogFileName The file name to contain error log lines.
    * @param traceLogFileName The file name to contain the trace log lines.
    * @param loggingLevel The level of log required (DEBUG, INFO, WARN, ...)
    * @param append a boolean flag to indicate whether this should be written as
    *         append. In effect, this is the noTruncate flag.
    *         true     => append to existing file
    *         false    => truncate existing file
    *
    */
    public static void initialize(String errorLogFileName, String traceLogFileName, int loggingLevel, boolean append) {
        // Only the first initialization takes effect; later calls with other files are ignored.
        if ( log != null ) {
            return;
        }

        PrintWriter errLog = null;
        PrintWriter traceLog = null;

        try {
            if ( errorLogFileName != null ) {
                // The error writer and the trace file writer below flush on every println.
                errLog = new PrintWriter(new FileOutputStream(errorLogFileName, append), true);
            } else {
                errLog = new PrintWriter(System.err, true);
            }
        } catch (Exception e) {
            System.err.println("Failed error log file: " + errorLogFileName+" using stderr. Exception "+e.getMessage());
 
            errLog = new PrintWriter(System.err, true);
        }

        try {
            if ( traceLogFileName != null ) {
                // Equal names share one writer, so the file is opened only once.
                if (traceLogFileName.equals(errorLogFileName)) {
                    traceLog = errLog;
                } else {
                    traceLog = new PrintWriter(new FileOutputStream(traceLogFileName, append), true);
                }
            } else {
                traceLog = new PrintWriter(System.out, true);
            }
        } catch (Exception e) {
            System.err.println("Failed trace log file: " + traceLogFileName+" using stdout. Exception "+e.getMessage());
            traceLog = new PrintWriter(System.out, true);
        }        

        // A file that cannot be opened falls back to stderr or stdout, so neither writer is ever
        // null here.
        initialize(errLog, traceLog, loggingLevel);
    }

    /**
    * Configure the Log to write all logs to the specified PrintWriters.
    *
    * @param errLog PrintWriter for client error log output. May be stderr or a log file    
    * @param traceLog PrintWriter for client trace log output. May be stdout or a log file    
    * @param loggingLevel The level of log required (DEBUG, INFO, WARN, ...)
    */
    public static void initialize(PrintWriter errLog, PrintWriter traceLog, int loggingLevel) {
        if ( log != null ) {
            return;
        }

        log = new Log();
        // SEVERE and WARNING go to errLog, and all other levels go to traceLog.
        log.setWriter(DEBUG_INFO,traceLog);
        log.setWriter(SEVERE, errLog);
        log.setWriter(WARNING,errLog);
        log.setWriter(CONFIG,traceLog);
        log.setWriter(INFO,traceLog);
        log.setWriter(FINE,traceLog);
        log.setWriter(FINER,traceLog);
        log.setWriter(FINEST,traceLog);

        JMSProperties props = JMSProperties.getInstance();
        // Each logger's level comes from "<loggerName>.loglevel". If that is unset,
        // "com.sun.jms.default.loglevel" applies, and failing that, loggingLevel. Example:
        // com.sun.jms.client.loglevel=FINE.
        String defaultLevel = props.getProperty(DEFAULT_LOGGER_NAME + "." +
                                       LEVEL_PROP);
        for(int i=0; i<logger.length; i++) {
             String levelName = props.getProperty(
                                 getLoggerName(i) + "." + LEVEL_PROP, defaultLevel);
             logger[i].initialize(getLoggerName(i), i, levelName == null ?
                                 log.boundLogLevel(loggingLevel) : convertStringToLevel(levelName));
        }

    }
    /**
     * Numbers map to coarse levels: at most 1 gives WARNING, 2 to 3 give FINE, 4 to 5 give FINER,
     * and anything higher gives FINEST. So "-3" gives WARNING and "4" gives FINER. Names match
     * LEVEL_NAME ignoring case ("fine" gives 5). An unknown name prints a warning and keeps
     * WARNING.
     */
    private static int convertStringToLevel(String levelName) {
        int level = DEFAULT_LEVEL; 
        try {
            int value = Integer.parseInt(levelName);
            if (value <=1) {
                level = WARNING; 
            } else if (value <= 3) {
                level = FINE; 
            }  else if (value <=5) {
                level = FINER; 
            }  else {
                level = FINEST; 
            }
        } catch (Exception e) {
            for (int j=FIRST_LEVEL; j<=LAST_LEVEL; j++) {
                if (levelName.equalsIgnoreCase(LEVEL_NAME[j])) {
                    level = j;
                    break;
                } else if (j==LAST_LEVEL) {
                    System.err.println("Unknown level name for logger, using default: " + levelName);
                }
            }
        }
        return level;
    }

    public static String getLoggerName(int id) {
        return logger[id].getName();
    }

    /**
    * Configure the Log to write all logs to the same filename.
    * An existing file is truncated.
    *
    *
    * @param logFileName The file name to contain the log lines.
    * @param loggingLevel The level of log required (ERROR, INFO, DEBUG, ...)
    *
    */
    public static void initialize(String logFileName, int loggingLevel) {
        // Both names are the same, so one shared writer is used and the file is truncated.
        initialize(logFileName, logFileName, loggingLevel, false);
    }
}
