// Stand-in for Create: the error of an assembly that cannot be done.
package com.simibubi.create.content.contraptions;

public class AssemblyException extends Exception {
    public AssemblyException(String message) {
        super(message);
    }
}
