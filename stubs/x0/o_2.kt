// Stand-in for the runtime's two-argument operation type.
package x0

interface o_2
