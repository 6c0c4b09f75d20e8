package txke.engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache interface.
 */
public interface DiskCache {

	/**
	 * 获取缓存路径下的文件
	 * @param key 文件key
	 */
	File getFile(String key);

	/**
	 * 获取URL的输入流
	 */
	InputStream getInputStream(String key) throws IOException;

	/**
	 * 存储InputStream到指定的文件
	 * @param key 文件key
	 * @param stream 输入流
	 */
	void store(String key, InputStream stream);

	/** 文件 是否存在 */
	boolean exists(String key);

	/** 无效文件 */
	void invalidate(String key);

	/** 清空所有缓存文件 */
	void clear();

	/** 清除超过时限的缓存 */
	void cleanup();
}
