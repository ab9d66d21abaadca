/*
 * A background thread that periodically writes a copy of a FileQueue's contents to numbered
 * snapshot files beside the queue file. run first deletes leftover snapshots. While isRun holds,
 * it counts existing snapshots with getFiles, picks the next name, writes queue.snapshot() with
 * FileBackUtils and sleeps. stopFileSnapshot clears the flag, so the loop ends after the current
 * sleep.
 */
package com.ralsavia.common.queue.file;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 类,队列快照机制,利用线程定时的轮循队列对象，把对象快照输出到文件,默认输出格式为XML
 * 
 */
public class FileSnapshot extends Thread {

	private boolean isRun = false;// 线程运行标识
	private String fileName = null; // 队列文件名称
	private long snapshotTime = 60 * 1000;// 默认为1分钟
	private int maxBack = 5;// 默认保留5次快照
	private FileQueue queue = null;// 消息队列对象

	private static final Logger LOGGER = Logger.getLogger(FileSnapshot.class);

	public FileSnapshot(FileQueue queue, String fileName, long snapshotTime,
			int maxBack) {
		super();
		this.fileName = fileName;
		this.snapshotTime = snapshotTime;
		this.maxBack = maxBack;
		this.queue = queue;
		// Set here, not in run, so a stop that comes before the thread runs is kept.
		this.isRun = true;
	}

	/**
	 * 方法,停止队列的快照功能
	 */
	public void stopFileSnapshot() {
		isRun = false;
		LOGGER.info(new StringBuilder("停止运行队列快照模块,队列编号：[")
			.append(queue.getName()).append("]").toString());
	}

	/**
	 * Matches names that start with the queue file name up to its last dot and end in .snapshot,
	 * the same rule FileInitQueueImpl uses to find them.
	 */
	private File[] getFiles(File file) {
		File dir = file.getParentFile();
		final String fixName = file.getName().substring(0,
				file.getName().lastIndexOf("."));
		File[] files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith(".snapshot") && name.startsWith(fixName))
					return true;
				return false;
			}
		});
		return files;
	}

	/**
	 * 方法, 删除已有的快照文件
	 */
	private void deleteSnapFiles() {
		File file = new File(fileName);
		File[] files = getFiles(file);
		for (File f : files) {
			try {
				FileUtils.forceDelete(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		LOGGER.info(new StringBuilder("开始运行队列快照模块,队列编号：[")
			.append(queue.getName()).append("]").toString());
		// Starting clean makes the file count equal to the highest index, which the naming below
		// relies on.
		deleteSnapFiles();
		while (isRun) {
			LOGGER.info(new StringBuilder("运行队列快照,队列编号：[")
				.append(queue.getName()).append("]").toString());
			try {
				File file = new File(fileName);
				File[] files = getFiles(file);
				String snap = null;
				if (files == null || files.length == 0) {
					snap = new StringBuilder(fileName)
						.append("_1.snapshot").toString();
				} else {
					// With maxBack 5, files _1 to _6 exist when the count first exceeds 5; _1 to
					// _5 are deleted, _6 becomes _1, and this round writes _2, so the cycle
					// restarts from two files.
					if (files.length > maxBack) { // 超出保存范围
						File delFile;
						for (int i = 1; i <= maxBack; i++) {
							delFile = new File(new StringBuilder(fileName)
								.append("_").append(i).append(".snapshot").toString());
							if (delFile.exists()) {
								FileUtils.forceDelete(delFile);
							}
						}
						File bakFile = new File(new StringBuilder(fileName)
							.append("_").append(files.length).append(".snapshot").toString());
						if (bakFile.exists()) {
							bakFile.renameTo(new File(new StringBuilder(fileName)
								.append("_1.snapshot").toString()));
						}
						snap = new StringBuilder(fileName).append("_2.snapshot").toString();
					} else {
						// For example, three existing files give _4.
						snap = new StringBuilder(fileName).append("_")
							.append((files.length + 1)).append(".snapshot").toString();
					}
				}
				FileBackUtils fileBackUtils = new FileBackUtils();
				// An empty queue writes no file, so the count and the next name stay the same.
				fileBackUtils.back2File(queue.snapshot(), snap);
				LOGGER.info(new StringBuilder("队列快照完毕,队列编号：[")
					.append(queue.getName()).append("]，快照文件名:[").append(snap).append("].").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The sleep follows the try, so a failed snapshot also waits before the next one.
			try {
				sleep(snapshotTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
