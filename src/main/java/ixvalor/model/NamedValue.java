package ixvalor.model;

/**
 * Value type of CacheManager.appCaches; nothing reads its entries yet.
 */
public class NamedValue {
}
