package com.landicorp.pbocengine.data;

import java.io.Serializable;

/**
 * Base of the records the card helpers hand back.
 */
public class DataRecordBase implements Serializable {
}
