package com.youku.playerservice;

/**
 * Handed to the native player to prepare its data sources.
 */
public interface IDataSourceProcessor {
}
