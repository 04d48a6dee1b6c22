package com.youku.playerservice;

/**
 * The processor the player starts with: it leaves the data sources as they are.
 */
class DefaultDataSourceProcessor implements IDataSourceProcessor {
}
