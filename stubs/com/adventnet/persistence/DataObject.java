package com.adventnet.persistence;

/**
 * Stand-in for the host's persistence rows, named in ConfDCProcessor's signatures only.
 */
public interface DataObject {
}
