#version 150
// Blank placeholder: the art of this shader is not in the tree. It draws nothing.
void main() {
    discard;
}
