package com.dorratra.rave.agent.ds.file;

/**
 * Settings of a file system monitor instance, with their defaults; set from the
 * &lt;property&gt; elements of its profile.
 */
public class FileDataSourceConfigProps {

    /** Report the entries of archive files too */
    public boolean explodeArchiveFiles = false;

    /** Seconds between two collections */
    public int delayBetweenIterations = 60;

    /** Files polled per collection */
    public int filesPerIteration = 100;

    /** Seconds between two runs of the archive monitor */
    public int delayBetweenArchiveIterations = 60;

    /** Archives walked per run of the archive monitor */
    public int filesPerArchiveIteration = 10;

    /** Text files shorter than this many bytes are sent with their content */
    public long maxFileSizeToUpload = 1024 * 1024;

    /** 0 = digest when length or time changed ("needed"), 1 = always, 2 = never */
    public int useDigest = 0;
}
